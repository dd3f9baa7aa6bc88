/*
 * Shows a list of address entries described by a JSON configuration passed in the intent's "model"
 * extra. The extra is parsed into AddressConfigModel, which supplies both the adapter's setup and
 * the request address taken from viewData.ds_Main.url. One request fetches page 1 with 50 rows,
 * parses the response into a list of maps, and passes that list to the adapter.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.AddressListAdapter;
import com.example.risenstapp.model.AddressConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class AddressListActivity extends BaseActivity{
    ListView listView;
    HeadBar headBar;
    AddressListAdapter addressListAdapter;
    Intent intent;
    public ActionUtil actionUtil;
    AddressConfigModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresslist);
        intent = getIntent();
        actionUtil = ActionUtil.newInstance(this);
        headBar = ((HeadBar)findViewById(R.id.headBar));
        listView = ((ListView) findViewById(R.id.listview));
        String strModel = intent.getStringExtra("model");
        Gson gson = new Gson();
        model = NBSGsonInstrumentation.fromJson(gson, strModel, AddressConfigModel.class);
        // The adapter must exist before getDate runs, because the response callback writes into
        // it.
        configAdapter();
        if(intent.hasExtra("orgUuid")){
            getDate(intent.getStringExtra("orgUuid"), "1", "50");
        }else {
            // Without an orgUuid extra, the organization placeholder is replaced with an empty
            // string.
            getDate("", "1", "50");
        }
    }

    private void configAdapter(){
        addressListAdapter = new AddressListAdapter(this,model);
        listView.setAdapter(addressListAdapter);
    }

    private void getDate(String orgUuid,final String  pageNo,final String listSize){
        String strUrl = model.viewData.ds_Main.url;
        // replace swaps every literal occurrence of each placeholder text in the address for the
        // given value.
        strUrl = getHttpUrl(strUrl).replace("param.orgUuid", orgUuid).replace("param.pageNo", pageNo).replace("param.pageSize", listSize);
        new StringRequestUtil(this, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each JSON object becomes a map; with Gson, numeric values in such a map are read
                // as Double.
                Type type = new TypeToken<List<Map<String,Object>>>(){}.getType();
                Gson gson = new Gson();
                List<Map<String,Object>> list = NBSGsonInstrumentation.fromJson(gson, response, type);
                addressListAdapter.setDate(list);
                addressListAdapter.notifyDataSetChanged();
            }
        });
    }
}
