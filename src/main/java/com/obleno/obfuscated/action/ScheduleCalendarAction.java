package com.obleno.obfuscated.action;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;

/**
 * Action "calendar": opens the calendar app on a new event with the params "title", "description", "location",
 * "startTime" and "endTime" (milliseconds since 1970).
 */
public class ScheduleCalendarAction extends BaseDetector {
    public ScheduleCalendarAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(Context context) throws Exception {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, getParam("title"));
        intent.putExtra(CalendarContract.Events.DESCRIPTION, getParam("description"));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, getParam("location"));
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(getParam("startTime")));
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(getParam("endTime")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }
}
