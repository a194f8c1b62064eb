package palette

import java.util.Random

/**
 * A single instance of Random to share across palette randomiser/generators
 */
val sharedRandom: Random = Random()
