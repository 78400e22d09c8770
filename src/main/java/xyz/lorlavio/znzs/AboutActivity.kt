/*
 * Displays the layout zj1d when the activity is created and adds no behaviour or state of its own.
 */
package xyz.lorlavio.znzs

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import xyz.belroza.R

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.zj1d)
    }
}
