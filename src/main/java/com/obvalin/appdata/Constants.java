/*
 * Groups the enums that map stored or server codes to string, colour and icon resources, for
 * transports, settings choices, languages, custom field states and tasks. Most lookups scan
 * values() for a matching code and fall back to a default constant instead of failing, so an
 * unknown code from the server or from preferences still yields a usable value. getLanguageByCode
 * is the one lookup that returns null.
 */
package com.obvalin.appdata;

import android.content.Context;

import com.obvalin.R;

public class Constants {

    /** Status code of a call that never reached the server. */
    public static final int NO_INTERNET_CONNECTION = 0;

    public enum TransportType {
        /**
         * SELECT carries 0 as its icon id, which is not a resource, so code drawing the icon has
         * to skip it; it is also what getTransportTypeByCode returns for an unknown code.
         */
        SELECT(0, 0, R.string.transport_select),
        FOOT(1, R.drawable.ic_transport_foot, R.string.transport_foot),
        BICYCLE(2, R.drawable.ic_transport_bicycle, R.string.transport_bicycle),
        SCOOTER(3, R.drawable.ic_transport_scooter, R.string.transport_scooter),
        BIKE(4, R.drawable.ic_transport_bike, R.string.transport_bike),
        CAR(5, R.drawable.ic_transport_car, R.string.transport_car),
        VAN(6, R.drawable.ic_transport_van, R.string.transport_van),
        TRUCK(7, R.drawable.ic_transport_truck, R.string.transport_truck),
        JETSKY(8, R.drawable.ic_transport_jetsky, R.string.transport_jetsky);

        public final int code;
        public final int smallIconResourceId;
        public final int textResourceId;

        TransportType(int code, int smallIconResourceId, int textResourceId) {
            this.code = code;
            this.smallIconResourceId = smallIconResourceId;
            this.textResourceId = textResourceId;
        }

        /** The type with the code, SELECT when none has it. */
        public static TransportType getTransportTypeByCode(int code) {
            // Linear scan over the nine constants; e.g. code 5 gives CAR, while code 42 finds no
            // match and gives SELECT.
            for (TransportType type : values()) if (type.code == code) return type;
            return SELECT;
        }
    }

    /** In the order of the settings screen: 0 long, 1 system. */
    public enum VibrationLevel {
        /**
         * The existing comment's 0 and 1 are ordinals, so inserting or reordering constants here
         * shifts what those numbers mean.
         */
        LONG(R.string.long_text), SYSTEM(R.string.system_text);

        private final int messageResourceId;

        VibrationLevel(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public String getMessage(Context context) {
            // Goes through Restring, so a saved translation of the resource overrides the built-in
            // text.
            return Restring.getString(context, messageResourceId);
        }
    }

    public enum AppLanguage {
        ENGLISH("en", "English"), SPANISH("es", "Español"), FRENCH("fr", "Français"), GERMAN("de", "Deutsch"),
        ARABIC("ar", "العربية"), HINDI("hi", "हिन्दी");

        public final String code;
        public final String langName;

        AppLanguage(String code, String langName) {
            this.code = code;
            this.langName = langName;
        }

        /** The language with the code, or null. */
        public static AppLanguage getLanguageByCode(String code) {
            // Calls equals on the constant's code, so a null argument returns null instead of
            // throwing; matching is case-sensitive, so "EN" finds nothing.
            for (AppLanguage language : values()) if (language.code.equals(code)) return language;
            return null;
        }
    }

    public enum NavigationApps {
        GOOGLE_MAPS(R.string.google_map), WAZE(R.string.waze);

        public final int res;

        NavigationApps(int res) {
            this.res = res;
        }

        /** 0 is Google Maps, any other value Waze. */
        public static NavigationApps getNavigationApp(int index) {
            // Every value other than 0, negatives included, maps to WAZE;
            // AppManager.getNavigationApp defaults to 0, so the first app is used until another
            // value is saved.
            return index == 0 ? GOOGLE_MAPS : WAZE;
        }
    }

    public enum MapStyleApps {
        DAY(R.string.day_view), NIGHT(R.string.night_view);

        public final int styleName;

        MapStyleApps(int styleName) {
            this.styleName = styleName;
        }

        /** 0 is the day style, any other value the night style. */
        public static MapStyleApps getMapStyleApp(int index) {
            // Same rule as navigation: AppManager.getMapStyleApp defaults to 0, so DAY is used
            // until another value is saved.
            return index == 0 ? DAY : NIGHT;
        }
    }

    /** Kinds of files the app keeps, each in its folder (Utils.getDirectory). */
    public enum FileType {
        LOG_FILE("logs");

        public final String folder;

        FileType(String folder) {
            this.folder = folder;
        }
    }

    /** State of a custom field's item or update. */
    public enum ActionEvent {
        LOADING(R.string.event_loading),
        UPLOADING(R.string.event_uploading),
        UPLOAD_FAILED(R.string.event_upload_failed),
        /**
         * UPLOAD_SUCCESS and SUCCESSFULLY_UPLOADED share one message resource;
         * CustomFieldImageView.getStatus reports SUCCESSFULLY_UPLOADED once no image is busy.
         */
        UPLOAD_SUCCESS(R.string.event_uploaded),
        IDLE(R.string.event_idle),
        DELETING(R.string.event_deleting),
        UPDATING(R.string.event_updating),
        SUCCESSFUL(R.string.event_successful),
        FAILED(R.string.event_failed),
        SUCCESSFULLY_UPLOADED(R.string.event_uploaded),
        NONE(R.string.event_none);

        private final int messageResourceId;

        ActionEvent(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        /** True only while work is under way. */
        public boolean isProcessing() {
            // Only these three count as work under way; LOADING and UPLOADING differ here, so a
            // LOADING item is idle by isIdle.
            return this == UPLOADING || this == DELETING || this == UPDATING;
        }

        public boolean isIdle() {
            return !isProcessing();
        }

        public String getMessage(Context context) {
            return Restring.getString(context, messageResourceId);
        }
    }

    /** Place of a task in a chain of linked tasks. */
    public enum TASK_LINKING_STATUS {
        ONLY_TASK(0), FIRST_TASK(1), MIDDLE_TASK(2), LAST_TASK(3);

        public final int value;

        TASK_LINKING_STATUS(int value) {
            this.value = value;
        }

        /** The status with the value, ONLY_TASK when none has it. */
        public static TASK_LINKING_STATUS getLinkingStatusByValue(int value) {
            // E.g. value 2 gives MIDDLE_TASK, and any value outside 0 to 3 gives ONLY_TASK.
            for (TASK_LINKING_STATUS status : values()) if (status.value == value) return status;
            return ONLY_TASK;
        }
    }

    public enum TaskStatus {
        /**
         * The values do not follow declaration order: UNASSIGNED is 6 and no constant has 5, so
         * ordinal() can never stand in for value.
         */
        UNASSIGNED(6, R.color.status_unassigned, R.string.status_unassigned),
        ASSIGNED(0, R.color.status_assigned, R.string.status_assigned),
        STARTED(1, R.color.status_started, R.string.status_started),
        SUCCESSFUL(2, R.color.status_successful, R.string.status_successful),
        FAILED(3, R.color.status_failed, R.string.status_failed),
        ARRIVED(4, R.color.status_arrived, R.string.status_arrived),
        ACCEPTED(7, R.color.status_accepted, R.string.status_accepted),
        DECLINED(8, R.color.status_declined, R.string.status_declined),
        CANCELLED(9, R.color.status_cancelled, R.string.status_cancelled),
        DELETED(10, R.color.status_deleted, R.string.status_deleted);

        public final int value;
        public final int colorResourceId;
        public final int descriptionResourceId;

        TaskStatus(int value, int colorResourceId, int descriptionResourceId) {
            this.value = value;
            this.colorResourceId = colorResourceId;
            this.descriptionResourceId = descriptionResourceId;
        }

        /** The status with the value, UNASSIGNED when none has it. */
        public static TaskStatus getTaskStatusByValue(int value) {
            // E.g. 4 gives ARRIVED, while 5, the unused value, and any other unknown value give
            // UNASSIGNED.
            for (TaskStatus status : values()) if (status.value == value) return status;
            return UNASSIGNED;
        }
    }
}
