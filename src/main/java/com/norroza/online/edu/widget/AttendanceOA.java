/*
 * Lists approval records in a vertical RecyclerView inflated from its own layout. setData replaces
 * the records and addSelfRecord puts a synthetic applicant entry first; every such change, and
 * each call to setIsRecord or setAllVisible, builds a new adapter from the shared records list and
 * the current flags. Tapping an item dials its phone number through the Activity from setActivity,
 * asking for the call permission when it is missing, so setActivity should be called before items
 * can be tapped.
 */
package com.norroza.online.edu.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.AttendanceOa;
import com.norroza.online.edu.common.adapter.attendance.AttendanceOAAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceUtils;

public class AttendanceOA extends LinearLayout {
    public static String TAG = AttendanceOA.class.getSimpleName();
    private Context context;
    private Activity activity;
    private TellListener tellListener;

    private RecyclerView recyclerView;
    /**
     * Mutated in place and handed to every new adapter, so adapters built later see the same list.
     */
    private ArrayList<AttendanceOa> records = new ArrayList<>();
    private boolean isRecord = false;
    private int allVisible = VISIBLE;

    public AttendanceOA(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AttendanceOA(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AttendanceOA(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflates straight into this view; the attached root is returned, from which the list is
        // found.
        View view = LayoutInflater.from(context).inflate(R.layout.attendance_oa, this, true);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setData(List<AttendanceOa> data) {
        // Clears first so repeated calls replace rather than append.
        records.clear();
        records.addAll(data);
        refreshAdapter();
    }

    public void addSelfRecord(String date) {
        AttendanceOa self = new AttendanceOa();
        self.setOrganizationName(context.getString(R.string.本人));
        self.setUserName(context.getString(R.string.发起申请));
        self.setApprovalTime(date);
        // The -1 consent value marks this synthetic applicant row; index 0 places it above all
        // approvers.
        self.setIsConsent(-1);
        records.add(0, self);
        refreshAdapter();
    }

    private void refreshAdapter() {
        // A fresh adapter is built each time instead of notifying the old one, and both flags are
        // applied before it is attached.
        AttendanceOAAdapter mAdapter = new AttendanceOAAdapter(records, context);
        mAdapter.setIsRecord(this.isRecord);
        mAdapter.setAllVisible(this.allVisible);
        mAdapter.setOnItemClickListener((position, item) -> callPhone(position, item));
        recyclerView.setAdapter(mAdapter);
    }

    private void callPhone(int position, AttendanceOa item) {
        // When permission is missing it is only requested; the number is not dialled afterwards,
        // so the user must tap again.
        if (DeviceUtils.hasPermissions(activity, new String[]{Manifest.permission.CALL_PHONE})) {
            DeviceUtils.dialPhone(activity, item.getPhone());
        } else {
            DeviceUtils.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE});
        }
    }

    public void setIsRecord(boolean isRecord) {
        this.isRecord = isRecord;
        refreshAdapter();
    }

    public void setAllVisible(int allVisible) {
        this.allVisible = allVisible;
        refreshAdapter();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTellListener(TellListener tellListener) {
        this.tellListener = tellListener;
    }

    /**
     * Declares no methods; the stored listener is never called here.
     */
    interface TellListener {
    }

}
