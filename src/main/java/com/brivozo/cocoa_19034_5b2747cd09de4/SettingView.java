/*
 * Settings page with three switches for alarm, alarm sound and alarm vibration, each mirrored to
 * its ClsSetting value.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

public class SettingView extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_view, container, false);
        ClsSetting clsSetting = new ClsSetting(getActivity());
        Switch alarm = view.findViewById(R.id.settingAlarm);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back.
        alarm.setChecked(clsSetting.getUseAlarm());
        // Every toggle is saved at once; the push service and the next start read the stored
        // value.
        alarm.setOnCheckedChangeListener((button, checked) -> clsSetting.setUseAlarm(checked));
        Switch alarmSound = view.findViewById(R.id.settingAlarmSound);
        alarmSound.setChecked(clsSetting.getUseAlarmSound());
        alarmSound.setOnCheckedChangeListener((button, checked) -> clsSetting.setUseAlarmSound(checked));
        Switch alarmVibration = view.findViewById(R.id.settingAlarmVibration);
        alarmVibration.setChecked(clsSetting.getUseAlarmVibration());
        alarmVibration.setOnCheckedChangeListener((button, checked) -> clsSetting.setUseAlarmVibration(checked));
        return view;
    }
}
