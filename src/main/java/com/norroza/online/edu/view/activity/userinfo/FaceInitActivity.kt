/*
 * Declares an activity with no behaviour beyond UIActivity.
 */
package com.norroza.online.edu.view.activity.userinfo

import com.norroza.online.edu.view.UIActivity

class FaceInitActivity : UIActivity()
