/*
 * A three-level place picker: getList reads the JSON tree in the asset city.txt into place, and
 * the screen shows one level of that tree at a time in a RecyclerView. Three radio buttons act as
 * tabs for province, city and district. choiceType records which level is listed, and child1 to
 * child3 hold the chosen indices. A tap on a list item goes through choiceLevel. When the tapped
 * item has no children, the "/"-joined path is returned as the "place" extra. The incoming "place"
 * extra seeds oldPlace and the tab labels, and getPosition parses oldPlace back into indices when
 * a tab is tapped.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.graphics.Color
import android.os.Bundle
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.user_info.PlaceBean
import com.norroza.online.edu.common.adapter.userinfo.BirthPlaceListAdapter
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.ToastUtils

class PlaceListActivity : UIActivity() {

    /**
     * Either 0, 1 or 2; choiceLevel reads it to decide which index a tap on the list sets.
     */
    private var choiceType = 0 //当前选择的级别
    private val TAG = javaClass.name
    /**
     * Current path such as "A/B/C"; getChoiceStr rebuilds it from the indices and getPosition
     * parses it back.
     */
    private var oldPlace = ""
    private val place = ArrayList<PlaceBean>()

    /**
     * Indices into place, its children and their children; -1 means that level has not been
     * chosen.
     */
    private var child1 = -1//省
    private var child2 = -1//市
    private var child3 = -1//区

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birth_place_list)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.请选择籍贯), this)
        val rvList: RecyclerView = findViewById(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)

        findViewById<RadioButton>(R.id.tvTxt1).setOnClickListener {
            choiceType = 0
            findViewById<RadioButton>(R.id.tvTxt1).isChecked = true
            setAdapter(place)
        }
        findViewById<RadioButton>(R.id.tvTxt2).setOnClickListener {
            findViewById<RadioButton>(R.id.tvTxt2).isChecked = true
            choiceType = 1
            // Re-derives child1 from oldPlace. An empty oldPlace splits into one empty element,
            // and find matches index 0 because every string contains "".
            getPosition()
            setAdapter(place[child1].children)
        }
        findViewById<RadioButton>(R.id.tvTxt3).setOnClickListener {
            findViewById<RadioButton>(R.id.tvTxt3).isChecked = true
            choiceType = 2
            getPosition()
            // A one-segment oldPlace leaves child2 at its earlier value, which is -1 after
            // choosing a province, so the city tab is shown instead.
            if (child2 < 0) {
                findViewById<RadioButton>(R.id.tvTxt2).isChecked = true
                choiceType = 1
                setAdapter(place[child1].children)
                return@setOnClickListener
            }
            setAdapter(place[child1].children[child2].children)
        }

        intent?.apply {
            extras?.apply {
                // A missing extra gives "", which splits into one empty element, so the first
                // label keeps its layout text.
                oldPlace = getString("place", "")
                val levels = oldPlace.split("/")
                when (levels.size) {
                    1 -> {
                        if (!levels[0].isNullOrEmpty()) findViewById<RadioButton>(R.id.tvTxt1).text = levels[0]
                    }
                    2 -> {
                        findViewById<RadioButton>(R.id.tvTxt1).text = levels[0]
                        if (!levels[1].isNullOrEmpty()) findViewById<RadioButton>(R.id.tvTxt2).text = levels[1]
                    }
                    3 -> {
                        findViewById<RadioButton>(R.id.tvTxt1).text = levels[0]
                        findViewById<RadioButton>(R.id.tvTxt2).text = levels[1]
                        if (!levels[2].isNullOrEmpty()) findViewById<RadioButton>(R.id.tvTxt3).text = levels[2]
                    }
                    else -> {
                        //asign nothing
                    }
                }

            }
        }

        getList()
    }

    private fun getList() {
        showLoading(TAG)
        // The whole asset is read and parsed synchronously between showLoading and dismissLoading.
        val inputStream = applicationContext.assets.open("city.txt")
        val content = FileUtil().readFileByLines(inputStream, "utf-8").replace("\n", "")
        // The parsed list is appended to place, the tree that every index refers to.
        place.addAll(GsonUtil.parseList(content, PlaceBean()::class.java))
        setAdapter(place)
        dismissLoading()
    }

    private fun setAdapter(data: ArrayList<PlaceBean>) {
        // A new adapter is built for each level and given the current path as its focus text.
        val birthPlaceListAdapter = BirthPlaceListAdapter(data, this)
        birthPlaceListAdapter.setFocusTxt(oldPlace)
        birthPlaceListAdapter.setTextColor(Color.parseColor("#333333"))
        findViewById<RecyclerView>(R.id.rvList).adapter = birthPlaceListAdapter
        birthPlaceListAdapter.setOnItemClickListener(object : BirthPlaceListAdapter.OnPlaceClickListener {
            override fun onItemClicked(pos: Int, data: PlaceBean) {

                // choiceLevel runs first so getChoiceStr sees the tapped index; a leaf at any
                // level finishes the screen with that path.
                choiceLevel(pos)
                if (data.children.isEmpty()) {
                    val data = Bundle().apply {
                        putString("place", getChoiceStr())
                    }
                    setResultOk(data)
                }
            }
        })
    }

    private fun choiceLevel(pos: Int) {
        when (choiceType) {
            0 -> {
                child1 = pos
                child2 = -1
                child3 = -1
                setAdapter(place[child1].children)
                // Advances the level so the next tap on the new list sets child2.
                choiceType++
                findViewById<RadioButton>(R.id.tvTxt1).isChecked = true
                findViewById<RadioButton>(R.id.tvTxt1).text = place[child1].value
                findViewById<RadioButton>(R.id.tvTxt2).text = ""
                findViewById<RadioButton>(R.id.tvTxt3).text = ""
                // The result is unused here; the call refreshes oldPlace for later getPosition
                // calls and the returned extra.
                getChoiceStr()
            }
            1 -> {
                child2 = pos
                choiceType++
                setAdapter(place[child1].children[child2].children)
                findViewById<RadioButton>(R.id.tvTxt2).text = place[child1].children[child2].value
                findViewById<RadioButton>(R.id.tvTxt2).isChecked = true
                findViewById<RadioButton>(R.id.tvTxt3).text = ""
                getChoiceStr()
            }
            else -> {
                child3 = pos
                findViewById<RadioButton>(R.id.tvTxt3).isChecked = true
                findViewById<RadioButton>(R.id.tvTxt3).text =
                    place[child1].children[child2].children[child3].value
                getChoiceStr()
            }
        }
    }

    private fun getChoiceStr(): String {
        // Example: child1=2, child2=0, child3=-1 gives the value of place[2], then "/" and the
        // value of its child 0.
        oldPlace = ""
        try {
            if (child1 >= 0) {
                oldPlace += place[child1].value
            }
            if (child2 >= 0) {
                oldPlace += ("/" + place[child1].children[child2].value)
            }
            if (child3 >= 0) {
                oldPlace += ("/" + place[child1].children[child2].children[child3].value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("error")
        }
        return oldPlace

    }

    /**
     * according by place, set position for child1,child2, child3
     */
    private fun getPosition() {

        // A path with n segments sets the first n indices; deeper indices keep their earlier
        // values.
        val levels = oldPlace.split("/")
        when (levels.size) {
            1 -> {
                child1 = find(place, levels[0])
            }
            2 -> {
                child1 = find(place, levels[0])
                child2 = find(place[child1].children, levels[1])
            }
            3 -> {
                child1 = find(place, levels[0])
                child2 = find(place[child1].children, levels[1])
                child3 = find(place[child1].children[child2].children, levels[2])
            }
            else -> {
                // Four or more segments reset every index to the first entry.
                child1 = 0
                child2 = 0
                child3 = 0
            }
        }
    }

    /**
     * Returns the first index whose value contains target as a substring, not an equal match. No
     * match also returns 0, so an unknown label maps to the first entry.
     */
    private fun find(place: ArrayList<PlaceBean>, target: String): Int {
        for (data in place) {
            if (data.value.contains(target)) return place.indexOf(data)
        }
        return 0
    }


}
