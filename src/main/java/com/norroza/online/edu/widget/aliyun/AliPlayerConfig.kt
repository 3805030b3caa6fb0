/*
 * Holds a player view's display options, built through a fluent builder. Callers chain
 * PlayerBuilder setters, each returning the same builder, then call build(), which passes the
 * builder to the AliPlayerConfig constructor. The constructor copies every builder property into
 * its own field once, so later builder changes do not alter configs already built. Consumers read
 * the options only through the get methods.
 */
package com.norroza.online.edu.widget.aliyun

import android.view.View
import com.norroza.online.edu.widget.HorizontalProgressBar

class AliPlayerConfig(builder: PlayerBuilder) {

    /**
     * The fields are typed nullable, but each comes from a non-null builder property, so a built
     * config holds no nulls. The Int values are meant to be View visibility constants such as
     * View.VISIBLE or View.GONE.
     */
    private var fullBtnVisible: Int? = builder.fullBtnVisible // 全屏按钮可见
    private var timeBtnVisible: Int? = builder.timeBtnVisible; // 时间按钮可见
    private var playBtnVisible: Int? = builder.playBtnVisible; // 播放按钮可见
    private var backBtnVisible: Int? = builder.backBtnVisible; // 返回按钮可见
    private var progressBarVisible: Int? = builder.progressBarVisible; // 进度调按钮可见
    private var title: String? = builder.title; // 标题
    private var hasSpeed: Boolean? = builder.hasSpeed; // 倍速显示
    private var hasQuality: Boolean? = builder.hasQuality; // 画质显示
    private var autoPlay: Boolean? = builder.autoPlay; // 自动播放

    private var barStatus: HorizontalProgressBar.STATUS = builder.barStatus; // 进度调状态（区域显示状态）

    fun getFullBtnVisible(): Int? {
        return this.fullBtnVisible;
    }

    fun getTimeBtnVisible(): Int? {
        return this.timeBtnVisible;
    }

    fun getPlayBtnVisible(): Int? {
        return this.playBtnVisible;
    }

    fun getBackBtnVisible(): Int? {
        return this.backBtnVisible;
    }

    fun getProgressBarVisible(): Int? {
        return this.progressBarVisible;
    }

    fun getTitle(): String? {
        return this.title;
    }

    fun getHasSpeed(): Boolean? {
        return this.hasSpeed;
    }

    fun getHasQuality(): Boolean? {
        return this.hasQuality;
    }

    fun getAutoPlay(): Boolean? {
        return this.autoPlay;
    }

    fun getBarStatus(): HorizontalProgressBar.STATUS {
        return this.barStatus;
    }

    /**
     * Each property starts from the defaults below: all five controls VISIBLE, an empty title,
     * speed and quality shown, autoplay off and bar status DISABLE. Internal getters let
     * AliPlayerConfig read them within the module, while private setters leave the set methods as
     * the only way to change them.
     */
    class PlayerBuilder {
        // 默认状态
        internal var fullBtnVisible = View.VISIBLE // 全屏按钮可见
            private set
        internal var timeBtnVisible = View.VISIBLE // 时间按钮可见
            private set
        internal var playBtnVisible = View.VISIBLE // 播放按钮可见
            private set
        internal var backBtnVisible = View.VISIBLE // 返回按钮可见
            private set
        internal var progressBarVisible = View.VISIBLE // 进度条可见
            private set
        internal var title = "" // 标题
            private set
        internal var hasSpeed = true // 倍速显示
            private set
        internal var hasQuality = true // 画质显示
            private set
        internal var autoPlay = false //  启动自动播放
            private set

        internal var barStatus = HorizontalProgressBar.STATUS.DISABLE // 进度调状态（区域显示状态）
            private set

        constructor() {
        }

        /**
         * Stores the value unchecked, so any Int reaches the config, as with the other visibility
         * setters. Returning this lets calls chain, e.g.
         * PlayerBuilder().setTitle(t).setAutoPlay(true).build().
         */
        fun setFullBtnVisible(visible: Int): PlayerBuilder {
            this.fullBtnVisible = visible;
            return this;
        }

        fun setTimeBtnVisible(visible: Int): PlayerBuilder {
            this.timeBtnVisible = visible;
            return this;
        }

        fun setPlayBtnVisible(visible: Int): PlayerBuilder {
            this.playBtnVisible = visible;
            return this;
        }

        fun setBackBtnVisible(visible: Int): PlayerBuilder {
            this.backBtnVisible = visible;
            return this;
        }

        fun setProgressBarVisible(visible: Int): PlayerBuilder {
            this.progressBarVisible = visible;
            return this;
        }

        fun setTitle(str: String): PlayerBuilder {
            this.title = str;
            return this;
        }

        fun setHasSpeed(has: Boolean): PlayerBuilder {
            this.hasSpeed = has;
            return this;
        }

        fun setHasQuality(has: Boolean): PlayerBuilder {
            this.hasQuality = has;
            return this;
        }

        fun setAutoPlay(auto: Boolean): PlayerBuilder {
            this.autoPlay = auto
            return this;
        }

        fun setBarStatus(barStatus: HorizontalProgressBar.STATUS): PlayerBuilder {
            this.barStatus = barStatus
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can yield
         * several configs that differ by the setters called between builds.
         */
        fun build(): AliPlayerConfig {
            return AliPlayerConfig(this);
        }
    }
}
