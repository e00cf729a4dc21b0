package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The Bible study plans, read from the asset plans.txt. Each line is "day|chronological|book
 * order|classical" for a day of the year from 1 to 366.
 */
public class PlanDbHelper {

    private Context context;
    private HashMap<Integer, String[]> days = new HashMap<>();

    public PlanDbHelper(Context context) {
        this.context = context;
    }

    /**
     * Loads every day's readings from the asset. A failure leaves the plan empty and is logged.
     */
    public void openDataBase() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("plans.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\|");
                days.put(Integer.parseInt(fields[0]), fields);
            }
            reader.close();
        } catch (IOException e) {
            Log.e("plans", e.toString());
        }
    }

    /**
     * Returns the reading for dayOfYear in plan version 1 (Chronological), 2 (Book Order) or 3
     * (Classical), or an empty string when the day was not loaded.
     */
    public String getDayDevotion(int dayOfYear, int version) {
        String[] fields = days.get(dayOfYear);
        if (fields == null) {
            return "";
        }
        return fields[version];
    }
}
