/*
 * Builds two kinds of dialog on one Dialog subclass: a message box with an optional confirm
 * button, and a candidate list anchored near the top of the screen. viewInfo inflates a
 * caller-supplied layout, shows it and then wires its buttons, so the confirm handler must already
 * be stored through setOnClick. submittheCandidates lists the values of the map passed to the
 * two-argument constructor. Deleting a row updates three places: that map, the checked state in
 * the caller's SelMuchAdapter, and the dialog's own list.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.adapter.OmnipotentAdapter;
import com.example.risenstapp.adapter.OmnipotentViewHodler;
import com.example.risenstapp.adapter.SelMuchAdapter;
import com.example.risenstapp.model.OrgAndAct;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DialogUtil extends Dialog implements View.OnClickListener {


    /**
     * Confirm handler read by both viewInfo overloads when isConfirm is true; if it is still null,
     * a toast appears and the confirm button gets no handler.
     */
    View.OnClickListener listener;

    private ImageView imgClose;

    /**
     * Selected candidates keyed by uuid, since the delete handler removes by getUuid(). Only the
     * two-argument constructor sets it, and deletions act on the caller's own map object.
     */
    private LinkedHashMap<String, OrgAndAct> orgMapAct;

    Context mContext;

    public DialogUtil(Context context) {
        super(context);
        mContext=context;
    }

    public DialogUtil(Context context, LinkedHashMap<String, OrgAndAct> orgMapAct) {
        super(context, R.style.diag);
        mContext=context;
        this.orgMapAct=orgMapAct;
    }

    public DialogUtil(Context context, int theme) {
        super(context, theme);
        mContext=context;
    }

    protected DialogUtil(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The layout id must contain tvMsgContext, btnConfirm and btnCance. The dialog is shown before
     * these views are looked up, so the text and handlers are applied to a dialog that is already
     * visible.
     */
    public void viewInfo(int id,String msg,boolean isConfirm) {
        View view= LayoutInflater.from(mContext).inflate(id, null);
         // Android rejects a window feature request made after content is set, so this call must
         // stay ahead of setContentView.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle("系统提示");
        setContentView(view);
        // An exception from show is swallowed, so the button wiring below still runs even when the
        // window could not be displayed.
        try {
            show();
        }catch (Exception e){

        }

        TextView tvMsgContext=(TextView) view.findViewById(R.id.tvMsgContext);
        Button btnConfirm=(Button) view.findViewById(R.id.btnConfirm);
        Button btnCance=(Button) view.findViewById(R.id.btnCance);


        if(isConfirm){
            if (listener!=null){
                btnConfirm.setOnClickListener(listener);
            }else{
                Toast.makeText(mContext,"请传入点击事件",Toast.LENGTH_SHORT).show();
            }

        }else{
            // Without confirmation only the cancel button remains.
            btnConfirm.setVisibility(View.GONE);
        }
        tvMsgContext.setText(msg);
        // Cancel does not dismiss here; it casts mContext to IndexActivity and calls
        // getIndexViewId, so this overload needs an IndexActivity as its context.
        btnCance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IndexActivity) mContext).getIndexViewId();
            }
        });


    }

    public interface  ConfirmApi {
        void setConfirmApi(View.OnClickListener listener);
    }

    /**
     * Works like the overload above, except that cancel only dismisses the dialog and mode can
     * relabel the buttons.
     */
    public void viewInfo(int id,String msg,boolean isConfirm,int mode) {
        View view= LayoutInflater.from(mContext).inflate(id, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle("系统提示");
        setContentView(view);
        try {
            show();
        }catch (Exception e){

        }

        TextView tvMsgContext=(TextView) view.findViewById(R.id.tvMsgContext);
        Button btnConfirm=(Button) view.findViewById(R.id.btnConfirm);
        Button btnCance=(Button) view.findViewById(R.id.btnCance);
        // Only mode 0 overrides the button texts; any other mode keeps the labels from the layout.
        if(mode==0){
            btnConfirm.setText("确定");
            btnCance.setText("取消");

        }

        if(isConfirm){
            if (listener!=null){
                btnConfirm.setOnClickListener(listener);
            }else{
                Toast.makeText(mContext,"请传入点击事件",Toast.LENGTH_SHORT).show();
            }

        }else{
            btnConfirm.setVisibility(View.GONE);
        }
        tvMsgContext.setText(msg);
        btnCance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });



    }



    /**
     * Does nothing when the map is empty. Values are copied in the map's insertion order, because
     * LinkedHashMap iterates that way.
     */
    public void submittheCandidates(Activity activity, final SelMuchAdapter adapter){
        if(orgMapAct.size()>0) {

        final List<OrgAndAct> list = new ArrayList<OrgAndAct>();

        for (OrgAndAct o : orgMapAct.values()) {

            list.add(o);
        }
        //获取Dialog的window对象，用于设置一些属性
        Window dialogWindow = getWindow();
        //获取自定义属性的布局参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置Dialog从窗体顶部弹出
        dialogWindow.setGravity(Gravity.TOP);
        //距顶部偏移100
        lp.y = 100;
        // Window size comes from the default display in pixels; on a 1080 x 1920 display the
        // dialog becomes 1080 wide and 960 high, placed 100 pixels below the top.
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //Dialog宽度铺满全屏
        lp.width = mWindowManager.getDefaultDisplay().getWidth();
        //Dialog高度为屏幕高的一半
        lp.height = mWindowManager.getDefaultDisplay().getHeight()/2;
        //重新设置自定义属性的布局参数
        dialogWindow.setAttributes(lp);
        setCancelable(true);

        //获取布局视图
        LinearLayout contentView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout. submitthe_candidates, null);
        imgClose = (ImageView) contentView.findViewById(R.id.close);
        // The close icon is routed to this class's onClick.
        imgClose.setOnClickListener(this);
        //布局参数为空时按窗口宽高设置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // A view inflated with a null parent has no layout params, so the window's width and
        // height fill in.
        if (contentView.getLayoutParams() == null) {
            params = new LinearLayout.LayoutParams(lp.width, lp.height);
        }
        contentView.setLayoutParams(params);

        final ListView listview=(ListView) contentView.findViewById(R.id.listview);

        // OmnipotentAdapter calls cutomeView for each row with its item and position.
        listview.setAdapter(new OmnipotentAdapter<OrgAndAct>(list, mContext, R.layout.submitthe_candidates_list_item) {

            @Override
            public void cutomeView(OrgAndAct t, OmnipotentViewHodler omnipotentViewHodler, final int position) {

                TextView txt= (TextView) omnipotentViewHodler.getView(R.id.tv_ActOrg);
                txt.setText(t.getCractFullName());
                ImageView imageView=(ImageView) omnipotentViewHodler.getView(R.id.iv_delete);

                // Order matters: the uuid is read through list.get(position) before
                // list.remove(position). Reversing these steps would look up a different element
                // or run past the end.
                imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        orgMapAct.remove(list.get(position).getUuid());
                            for(OrgAndAct o:adapter.getList()){
                                if(o.getUuid().equals(list.get(position).getUuid())){
                                    o.setIschecked(false);
                                    // Refreshing the selection adapter makes its unchecked box
                                    // visible at once; the loop stops at the first uuid match.
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                                list.remove(position);
                                notifyDataSetChanged();

                        }
                });

            }
        });

        // The window attributes are set before the content, and show comes last.
        setContentView(contentView);
        show();

    }


}

    /**
     * Stores the handler for the next viewInfo call; a dialog that is already showing keeps the
     * buttons it was wired with.
     */
    public void setOnClick(View.OnClickListener listener){
        this.listener=listener;
    }


    @Override
    public void onClick(View v) {
    }

}
