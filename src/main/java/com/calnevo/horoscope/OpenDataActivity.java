/*
 * Lists person records saved as files in the private LSMEL_PERSON_DATA directory and reopens a
 * chosen one for editing. Each time the screen resumes, loadSavedRecords fills savedRecords
 * (First/Second rows for ReportListAdapter) and rawRecords (each file's last line) in the same
 * file order, so a clicked row's position also indexes its raw line. A click logs an analytics
 * event, checks the network, reduces every pipe-separated field to the text after its first equals
 * sign and rejoins them. The result goes into ReportBridge.pageData, the user is marked as
 * existing and DataEntryActivity opens.
 */
package com.calnevo.horoscope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.AppConstants;
import com.calnevo.horoscope.network.ReportUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.ZeroPadder;

public class OpenDataActivity extends AppCompatActivity {
    private Context context;
    private ArrayList<HashMap> savedRecords;
    public ListView listView;
        private ZeroPadder recordDecoder = new ZeroPadder();
    /**
     * Left empty when the directory holds no files, which is how the click handler recognises the
     * placeholder row.
     */
    private ArrayList<String> rawRecords = new ArrayList<String>();

    private void loadSavedRecords() {
        savedRecords = new ArrayList<HashMap>();
        File lslDir = getDir("LSMEL_PERSON_DATA", MODE_PRIVATE);
        String lslList[] = lslDir.list();

        String line = "";

        // With no files, a single No Data Found row is shown so the list is not blank; rawRecords
        // gets no entry for it.
        if (lslList.length == 0) {
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("First", "No Data Found");
            map.put("Second","");
            savedRecords.add(map);
        }
        rawRecords.clear();
        for (int i=0; i < lslList.length; i++) {
            final File f = new File(lslDir, lslList[i]);
            try {
                InputStreamReader in = new InputStreamReader(new FileInputStream(f));
                String next;
                // keep the last line of the file
                while (null != (next = ZeroPadder.readLine(in))) {
                    line = next;
                }
                in.close();
            } catch (IOException e) { }

            // The pipe is escaped because split takes a regular expression, where a bare | means
            // alternation.
            String[] fields = line.split("\\|");
            rawRecords.add(line);
            // Fixed prefixes are cut off: five characters of the first field, four of the second,
            // and characters 4 to 8 of the third; for example a third field abc=10:45:00 gives
            // 10:45.
            String name = fields[0].substring(5);
            String date = fields[1].substring(4);
            String time = fields[2].substring(4,9);

            // Data to be displayed in the list view row
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("First", name);
            map.put("Second",date + " " + time);
            savedRecords.add(map);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_data);
        context = this;
        listView = findViewById(R.id.lvDataList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>  adapter, View v, int position, long arg3) {
                String type = "SavedUserList";
                AnalyticsLoggerKt.logProductEvent(OpenDataActivity.this, "lsme_click", new String[]{
                        type, "UserListScreen", "none", ReportUtils.getUtmResource(OpenDataActivity.this)});
                // Clicking the placeholder row does nothing because no raw line exists for it.
                if (rawRecords.size() == 0)
                    return;
                if (!AppUtils.isNetworkAvailable(context)) {
                    AppUtils.showToast(context, "Please turn on the Internet and try again.");
                    return;
                }
                String[] data = rawRecords.get(position).split("\\|");
                String value = "";
                for (int j=0; j< data.length; j++) {
                    // Keeps the text after the first equals sign; a field with none gives indexOf
                    // -1, so start 0 keeps the whole field.
                    String val = data[j].substring(data[j].indexOf("=") + 1);
                    // The tenth field (index 9) is passed through recordDecoder.capitalize before
                    // rejoining.
                    if (j == 9) {
                        val = recordDecoder.capitalize(val);
                    }
                    // Rejoins with a pipe before every value but the first, so n=Ann|d=1990
                    // becomes Ann|1990.
                    value += ((j > 0 ) ? "|" : "") + val;
                }
                ReportBridge.pageData = value;
                AppConstants.defaultText = AppConstants.existingUserType;
                Intent i = new Intent(context, DataEntryActivity.class);
                startActivity(i);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String type = "lsme_userlist_screen";
        AnalyticsLoggerKt.logLabelEvent(this, "lsme_visit", new String[]{
                "none", type, ReportUtils.getUtmResource(this)});
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reloaded on every resume so files added or removed while the screen was hidden are
        // reflected in a new adapter.
        loadSavedRecords();
        final ReportListAdapter adapter = new ReportListAdapter(this,
                savedRecords);
        listView.setAdapter(adapter);
    }
}
