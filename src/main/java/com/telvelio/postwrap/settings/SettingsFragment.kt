/*
 * Settings screen fragment that inflates a view binding, wires seven rows and buttons to one click
 * handler, and turns each click into an analytics event followed by a navigation. The binding
 * exists only between onCreateView and onDestroyView. Listeners are attached in onActivityCreated,
 * after the view has been created. Links open as ACTION_VIEW intents built from string resources,
 * while the add-fonts row starts an activity inside the app.
 */
package com.telvelio.postwrap.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import app.tracking.AnalyticsTracker
import com.cytavel.fonts.ui.add.AddFontsActivity
import com.telvelio.postwrap.R
import app.ui.back.ParentFragment
import databinding.FragmentSettingsBinding

class SettingsFragment : ParentFragment(), View.OnClickListener {

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Non-null access to the binding; reading it before onCreateView or after onDestroyView
     * throws, because the backing field is null then.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment holds no views once its view is destroyed.
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button is treated as a back press on the host, and the result of super
        // is still returned, so this method does not report the event as consumed.
        if (item.itemId == android.R.id.home) {
            (activity as? ComponentActivity)?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onClick(view: View?) {
        // A null view or an id not listed here does nothing.
        when (view?.id) {
            R.id.rlAddFonts -> {
                AnalyticsTracker.track("Settings_AddFonts")
                startActivity(Intent(requireContext(), AddFontsActivity::class.java))
            }
            R.id.rlRateApp -> {
                AnalyticsTracker.trackItem("rate_app", "settings")
                openPlayStore(requireContext())
            }
            R.id.btnInstagram -> {
                AnalyticsTracker.track("Open_Instagram")
                val url = getString(R.string.url_instagram_page)
                openUrl(url)
            }
            R.id.btnFacebook -> {
                AnalyticsTracker.track("Open_Facebook")
                val url = getString(R.string.url_facebook_page)
                openUrl(url)
            }
            R.id.btnYoutube -> {
                AnalyticsTracker.track("Open_Youtube")
                val url = getString(R.string.url_youtube_page)
                openUrl(url)
            }
            R.id.rlHelp -> {
                AnalyticsTracker.track("Settings_Help")
                val url = getString(R.string.url_youtube_page)
                openUrl(url)
            }
            R.id.btnTwitter -> {
                AnalyticsTracker.track("Open_Twitter")
                val url = getString(R.string.url_twitter_page)
                openUrl(url)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Opts the fragment into menu callbacks so that onOptionsItemSelected receives the home
        // button.
        setHasOptionsMenu(true)
        bindClickListeners()
    }

    private fun openUrl(url: String) {
        val intent: Intent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
        }
        startActivity(intent)
    }

    private fun openPlayStore(context: Context) {
        val uri = Uri.parse(context.getString(R.string.url_google_play))
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Registers the fragment itself as listener for every view that onClick handles; an id added
     * to onClick also needs a line here.
     */
    private fun bindClickListeners() = with(binding) {
        rlAddFonts.setOnClickListener(this@SettingsFragment)
        rlRateApp.setOnClickListener(this@SettingsFragment)
        btnInstagram.setOnClickListener(this@SettingsFragment)
        btnFacebook.setOnClickListener(this@SettingsFragment)
        btnYoutube.setOnClickListener(this@SettingsFragment)
        rlHelp.setOnClickListener(this@SettingsFragment)
        btnTwitter.setOnClickListener(this@SettingsFragment)
    }

}
