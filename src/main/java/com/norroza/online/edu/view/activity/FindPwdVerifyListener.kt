/*
 * Supplies the first recovery fragment's verify callback, whose handler ignores its phone, code
 * and country.
 */
package com.norroza.online.edu.view.activity

import com.norroza.online.edu.view.fragment.FindPwd1Fragment

class FindPwdVerifyListener : FindPwd1Fragment.VerifyListener {
    override fun onVerify(phone: String, code: String,country:String) {
    }

}
