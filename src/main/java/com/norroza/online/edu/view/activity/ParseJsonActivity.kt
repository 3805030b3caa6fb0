/*
 * Turns a pasted JSON schema-like object into two outputs: a doc-comment block with one @property
 * line per key, and a sample JSON object with placeholder values. Each top-level value must itself
 * be an object with a "type" field, and scalar entries also need "description". The parse button
 * runs the conversion, tapping either output copies its text, and emptying the input clears both
 * outputs.
 */
package com.norroza.online.edu.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.DeviceUtils

class ParseJsonActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parse_json)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle("Parse Json")
        // Only an empty input clears the outputs, so editing the text leaves stale results until
        // parse runs again.
        findViewById<ClearEditText>(R.id.edtOld).afterTextChanged {
            if (it.isEmpty()) {
                findViewById<AppCompatTextView>(R.id.tvNew).setText("")
                findViewById<AppCompatTextView>(R.id.tvDesc).setText("")
            }
        }
        findViewById<AppCompatButton>(R.id.btnParse).setOnClickListener { parse() }
        findViewById<AppCompatTextView>(R.id.tvDesc).setOnClickListener {
            DeviceUtils.copyToClipboard(this, findViewById<AppCompatTextView>(R.id.tvDesc).text.toString())
            showToast("copy desc ")
        }
        findViewById<AppCompatTextView>(R.id.tvNew).setOnClickListener {
            DeviceUtils.copyToClipboard(this, findViewById<AppCompatTextView>(R.id.tvNew).text.toString())
            showToast("copy json")
        }
    }


    @SuppressLint("SetTextI18n")
    private fun parse() {
        val text = findViewById<ClearEditText>(R.id.edtOld).text.toString().trim()

        try {
            val jsonObj = JSONObject(text)
            val newObj = JSONObject()
            val buffer = StringBuffer()
            buffer.append("/**\n")
            jsonObj.names()?.let { jsonArr ->
                for (j in 0 until jsonArr.length()) {
                    val key = jsonArr.getString(j)
                    // getString turns a nested object value into its JSON text, which the next
                    // line parses again, so a plain string or number value throws here.
                    val obj = jsonObj.getString(key)
                    var json = JSONObject(obj)
                    // Object and array entries hold the literal strings "{}" and "[]", not nested
                    // values, and skip any "description".
                    if (json.getString("type") == "object") {
                        buffer.append("* @property $key object " + json.getString("properties") + "\n")
                        newObj.put(key, "{}")
                    } else if (json.getString("type") == "array") {
                        buffer.append("* @property $key array\n")
                        newObj.put(key, "[]")
                    } else {
                        buffer.append("* @property $key ${json.getString("type")} ${json.getString("description")} \n")
                        // Example: {"id":{"type":"integer","description":"user id"}} gives "*
                        // @property id integer user id" and {"id":0}.
                        val value = when {
                            json.getString("type") == "integer" -> 0
                            json.getString("type") == "boolean" -> true
                            else -> "${json.getString("type")} ${json.getString("description")}"
                        }
                        newObj.put(key, value)
                    }
                }
                findViewById<AppCompatTextView>(R.id.tvDesc).text = buffer.append("*/").toString()
                findViewById<AppCompatTextView>(R.id.tvNew).text = newObj.toString()
            } ?: apply {
                findViewById<AppCompatTextView>(R.id.tvDesc).setText("")
                findViewById<AppCompatTextView>(R.id.tvNew).setText("")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<AppCompatTextView>(R.id.tvNew).setText(e.message)
        }
    }
}
