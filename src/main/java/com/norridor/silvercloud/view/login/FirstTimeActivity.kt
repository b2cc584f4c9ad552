/*
 * Shows a one-time screen with two buttons, and both close the activity. One opens a fixed web
 * address through an ACTION_VIEW intent. The other clears AppPreferences.showVideo.
 */
package com.norridor.silvercloud.view.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.util.AppPreferences

class FirstTimeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_time)
        // The preferences are set up before any listener can run, because the skip handler writes
        // showVideo through them.
        AppPreferences.init(this)

        // Watching leaves showVideo as it was; only skipping clears it.
        findViewById<Button>(R.id.watchButton).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/mtdQyZSQ2UE"))
            startActivity(intent)
            finish()
        }

        findViewById<Button>(R.id.skipButton).setOnClickListener {
            AppPreferences.showVideo = false
            finish()
        }

    }
}
