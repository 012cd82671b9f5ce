/*
 * Part of the Zendrive SDK stand-in (see ../Zendrive.java): the insurance periods. It keeps the
 * current period; periods 2 and 3 need a tracking id.
 */
package com.zendrive.sdk.insurance;

import android.content.Context;

import java.util.function.Consumer;

public class ZendriveInsurance {

    public static class Result {
        private final String errorMessage;

        Result(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public boolean isSuccess() {
            return errorMessage == null;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /** 0 when no period is on. */
    private static int period;

    public static void startDriveWithPeriod1(Context context, Consumer<Result> callback) {
        period = 1;
        callback.accept(new Result(null));
    }

    public static void startDriveWithPeriod2(Context context, String trackingId, Consumer<Result> callback) {
        callback.accept(start(2, trackingId));
    }

    public static void startDriveWithPeriod3(Context context, String trackingId, Consumer<Result> callback) {
        callback.accept(start(3, trackingId));
    }

    public static void stopPeriod(Context context, Consumer<Result> callback) {
        if (period == 0) {
            callback.accept(new Result("No insurance period is on"));
            return;
        }
        period = 0;
        callback.accept(new Result(null));
    }

    /** Periods 2 and 3 refuse an empty tracking id. */
    private static Result start(int newPeriod, String trackingId) {
        if (trackingId == null || trackingId.isEmpty()) {
            return new Result("Period " + newPeriod + " needs a tracking id");
        }
        period = newPeriod;
        return new Result(null);
    }
}
