package app.actions;

import com.cytavel.data.data.Node;

/**
 * A changed node together with how the change is recorded.
 */
public interface NodeAction {

    /**
     * For a Command this runs the edit, so each call repeats it.
     */
    Node getNode();

    ActionType getType();
}
