/*
 * Reconstructs a value from Shamir shares passed in the launching intent, shows it in resultText
 * and can POST each share to a server. onCreate and onResume both run handleShares, so the work
 * repeats on every resume. The sent flag keeps the uploads to once per activity instance, while
 * display and reconstruction run each time.
 */
package ca.galdanex.cs858shamirclient

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import ca.galdanex.cs858shamirclient.shamir.Shamir
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.math.BigInteger

class MainActivity : AppCompatActivity() {
    /**
     * Set once the uploads are queued; a new activity instance starts it at false again.
     */
    private var sent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        handleShares()
    }

    override fun onResume() {
        super.onResume()
        handleShares()
    }

    private fun handleShares() {
        val transmit = intent.getBooleanExtra("transmit", false)
        val shares = intent.getStringArrayExtra("data")
        // A missing prime extra gives null, which the check below treats the same as missing
        // shares.
        val prime = intent.getSerializableExtra("prime") as BigInteger?
        if (shares == null || prime == null) {
            Toast.makeText(applicationContext, "No packagerino", Toast.LENGTH_LONG)
                .show()
            return
        } else {
            // Shares get x values in array order from 2, so ["17","42"] becomes points (2,17) and
            // (3,42); reordering the array changes the points handed to Shamir.recon.
            var x = 2L
            val data = shares.map { arrayOf(BigInteger(x++.toString()), BigInteger(it)) }.toTypedArray()
            val recon = Shamir.recon(data, prime)
            val result = findViewById<TextView>(R.id.resultText)
            result.text = recon
            if (transmit) {
                // onResume runs right after onCreate, so without this check every share would be
                // posted twice at launch.
                if (sent) return
                sent = true
                // Instantiate the RequestQueue.
                val queue = Volley.newRequestQueue(this)
                val url = intent.getStringExtra("url") ?: "http://203.0.113.10:3000/"

                // Each point becomes its own request, so one share can succeed while another
                // fails.
                data.forEach {
                    queue.add(makeRequest(url, it))
                }
            } else {
                Toast.makeText(applicationContext, "No senderino", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    private fun makeRequest(url: String, share: Array<BigInteger>): StringRequest {
        return object : StringRequest(
            Request.Method.POST, url,
            Response.Listener {
                Toast.makeText(applicationContext, "It's ya boi, gr8 succeed", Toast.LENGTH_LONG)
                    .show()
            },
            Response.ErrorListener {
                Toast.makeText(applicationContext, "It's ya boi, it failed", Toast.LENGTH_LONG)
                    .show()
                Log.w("network", it.toString())
            }) {
            override fun getParams(): Map<String, String>? {
                val params = HashMap<String, String>()
                // Sent as a POST form field; point (3,42) gives "client-3-42".
                params["userId"] = "client-${share.joinToString("-")}"
                return params
            }
        }
    }
}
