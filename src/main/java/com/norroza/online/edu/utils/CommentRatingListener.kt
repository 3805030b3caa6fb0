/*
 * Maps a rating bar value to the shown score, a rating word and the text of the label checkbox.
 * The score text truncates the rating, but the branches compare the raw value. A rating of 2.5
 * therefore shows "2" but takes the third branch. A rating of 4.5 shows "4" but falls through to
 * the last branch.
 */
package com.norroza.online.edu.utils

import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.TextView

import com.norroza.online.edu.R

import unnamed.txtRes

class CommentRatingListener(private val num: TextView, private val state: TextView,private val labelCheck: CheckBox) :
    RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, number: Float, isUser: Boolean) {
        num.text = number.toInt().toString()
        when{
            number<=1->{
                state.txtRes(R.string.差评)
                labelCheck.txtRes(R.string.课程急需提高)
            }
            number<=2->{
                state.txtRes(R.string.差评)
                labelCheck.txtRes(R.string.课程有待提高)
            }
            number<=3->{
                state.txtRes(R.string.中评)
                labelCheck.txtRes(R.string.课程一般)
            }
            number<=4->{
                state.txtRes(R.string.好评)
                labelCheck.txtRes(R.string.课程很好)
            }
            else->{
                state.txtRes(R.string.好评)
                labelCheck.txtRes(R.string.课程非常好)
            }
        }

    }
}
