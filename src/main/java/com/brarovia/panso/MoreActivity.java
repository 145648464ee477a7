/*
 * Settings-style list screen built from a fixed JSON array, moreString, which onCreate parses once
 * into moreArr. MoreAdapter draws one row per array element: id 0 becomes a grey spacer and other
 * ids become title and subtitle rows. The click listener uses the same position to look up the id
 * and act on it. The up button closes the screen.
 */
package com.brarovia.panso;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.panso.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreActivity extends AppCompatActivity {

    private JSONArray moreArr;
    /**
     * Row ids: 0 is a spacer, 20 opens a web address, 30 opens DutyActivity, and 31 shows the
     * version as its subtitle and does nothing on click. Array order is row order.
     */
    private String moreString = "[{'id':0},{'id':20,'name':'联系作者'},{'id':0},{'id':30,'name':'免责声明'},{'id':31, 'name':'当前版本'}]";
    private MoreAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // List positions match array indexes one to one, spacers included. Ids with no
                // branch below, such as 0 and 31, ignore the click.
                int cell_id = moreArr.getJSONObject(position).getInt("id");
                if (cell_id == 20){
                    Uri uri = Uri.parse("http://weibo.com/u/1234567890/");
                    Intent it = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(it);
                }else if (cell_id == 30){
                    Intent intent = new Intent(MoreActivity.this, DutyActivity.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        try {
            // If parsing fails, moreArr stays null. getCount then catches the resulting exception
            // and returns 0, so the list has no rows.
            moreArr = new JSONArray(moreString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListView listView = findViewById(R.id.lv_listview);
        adapter = new MoreAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class MoreAdapter extends BaseAdapter {

        private Context context;

        public MoreAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                count = moreArr.length();
            } catch (Exception e){
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Not used by this screen, since rows and clicks read moreArr directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try{
                // convertView is never reused. Each call builds a new spacer or inflates
                // cell_more, so a recycled row of the other kind cannot be shown by mistake.
                JSONObject object = moreArr.getJSONObject(position);
                int cell_id = object.getInt("id");
                if (cell_id == 0){
                    // separator row
                    convertView = new View(context);
                    // The spacer is full width, and its height is 20 sp converted to pixels by
                    // AppUtil.
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.sp2px(MoreActivity.this,20)));
                    convertView.setBackgroundColor(getResources().getColor(android.R.color.secondary_text_dark));
                }else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.cell_more,null);
                    TextView titleTextView = convertView.findViewById(R.id.tv_title);
                    titleTextView.setText( object.getString("name") );
                    TextView subtitleTextView = convertView.findViewById(R.id.tv_sub_title);
                    // Only ids 20 and 31 get a subtitle; all other rows get empty text.
                    if (cell_id == 20){
                        subtitleTextView.setText("微博：示例用户");
                    }else if (cell_id == 31){
                        subtitleTextView.setText("1.0");
                    }else{
                        subtitleTextView.setText("");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // If reading the element fails, the view passed in is returned unchanged.
            return convertView;
        }

    }

}
