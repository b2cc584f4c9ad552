// Hand-written in place of the Kotlin Android Extensions plugin (gone from Kotlin 2): the synthetic
// properties for the views of layout activity_login, as the plugin generated them for an Activity.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import com.norridor.silvercloud.R

inline val Activity.userName: android.widget.EditText get() = findViewById(R.id.userName)
inline val Activity.password: android.widget.EditText get() = findViewById(R.id.password)
inline val Activity.login_button: android.widget.Button get() = findViewById(R.id.login_button)
inline val Activity.register_button: android.widget.Button get() = findViewById(R.id.register_button)
inline val Activity.forgot_username: android.widget.TextView get() = findViewById(R.id.forgot_username)
inline val Activity.forgot_button: android.widget.TextView get() = findViewById(R.id.forgot_button)
inline val Activity.pbLoading: android.widget.ProgressBar get() = findViewById(R.id.pbLoading)
