package ralleren.ncs;

import android.app.Activity;
import android.os.Bundle;

import ralleren.ncs.zendriver.ZenDriveFunctions;

/** The launcher. */
public class CabDispatch extends Activity {
    /** The affiliate the driver works for; the dispatch login fills it in the full app. */
    public static String AFFID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZenDriveFunctions.checkZendriveSettings(this);
    }
}
