/*
 * Builds the row views of a configured form, one per entry of the model's component list, chosen
 * by position. Each getter inflates a layout, shows the component's label and value, tags the root
 * with the component id, and usually sends the component's onClick action string to ActionUtil
 * when tapped. The instance keeps the radio choices it has recorded in mapText. If the caller
 * passed a map, the rows also register their content TextViews there, keyed by component id. The
 * context must be an Activity, because the constructors cast it.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.lorvinia.util.XmppConnectTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收自定义配置信息
 * 
 * */
public class GetCustomItemView {
	/**
	 * Cast to Activity in the constructors and to BaseActivity in getButtonView's logout path, so
	 * it must be an activity of that kind.
	 */
	Context mContext;
	/**
	 * Holds the last instance returned by newInstance; each call builds a new one.
	 */
	static GetCustomItemView getCustom;
	/**
	 * Per instance, so the click listeners of a view read the model, context and maps of the
	 * view set they were built for.
	 */
	ConfigModel model;

	/**
	 * Created from this instance's activity; every click handler below hands its action string to
	 * it.
	 */
	ActionUtil actionUtil;
	/**
	 * Supplied by the caller and null with the two-argument constructor. getSelectedView and
	 * getRadioTerm put their content TextViews here under the component id.
	 */
	Map<String, TextView> peopleMapText;

	/**
	 * The radio selections recorded by the views of this instance.
	 */
	Map<String, TextView> mapText;

	/**
	 * Leaves peopleMapText null, so the selector and radio rows register nothing outside this
	 * instance.
	 */
	public GetCustomItemView(Context context, ConfigModel configModel) {
		mContext = context;
		model = configModel;
		actionUtil = ActionUtil.newInstance((Activity) mContext);
		mapText = new HashMap<String, TextView>();
	}

	public GetCustomItemView(Context context, ConfigModel configModel,
			Map<String, TextView> PeopleMapText) {
		mContext = context;
		model = configModel;
		actionUtil = ActionUtil.newInstance((Activity) mContext);
		peopleMapText = PeopleMapText;
		mapText = new HashMap<String, TextView>();
	}

	/**
	 * Always builds a fresh instance for this context and model.
	 */
	public static GetCustomItemView newInstance(Context context,
			ConfigModel configModel) {
		getCustom = new GetCustomItemView(context, configModel);
		return getCustom;
	}

	/**
	 * Always builds a fresh instance, replacing the cached one.
	 */
	public static GetCustomItemView newInstance(Context context,
			ConfigModel configModel,
			Map<String, TextView> PeopleMapText) {
		getCustom = new GetCustomItemView(context, configModel,
				PeopleMapText);
		return getCustom;
	}

	/**
	 * 主菜单
	 * 
	 * */
	public View getButtonView(final int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_button,
				null);
		// The component id on the root lets a caller find this row in the built layout.
		v.setTag(model.viewDesign.body.formView.components.get(position).id);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvTitle.setText(Html
				.fromHtml(model.viewDesign.body.formView.components.get(
						position).lable));
		ImageView ivNext = (ImageView) v.findViewById(R.id.ivNext);
		ImageView ivImg = (ImageView) v.findViewById(R.id.ivImg);

		String IconType = model.viewDesign.body.formView.components.get(
				position).iconType;
		String Icon = model.viewDesign.body.formView.components.get(
				position).iconUrl;
		// String.valueOf turns a null type into "null", so only the exact text "1" loads iconUrl
		// through ImageLoader. Any other type, null included, is looked up as a drawable resource
		// in IndexDictionaries.
		if (String.valueOf(IconType).equals("1")) {
			ImageLoader.getInstance().displayImage(String.valueOf(Icon),
					ivImg, MyApplication.options);
		} else {
			ivImg.setImageResource(new IndexDictionaries()
					.getMapV(String.valueOf(IconType)));
		}
		// A valign other than top, center or bottom leaves the gravity the layout defines.
		if (StringUtil
				.getString(
						model.viewDesign.body.formView.components
								.get(position).valign)
				.equals("top")) {
			tvTitle.setGravity(Gravity.TOP);
		} else if (StringUtil
				.getString(
						model.viewDesign.body.formView.components
								.get(position).valign)
				.equals("center")) {
			tvTitle.setGravity(Gravity.CENTER);
		} else if (StringUtil
				.getString(
						model.viewDesign.body.formView.components
								.get(position).valign)
				.equals("bottom")) {
			tvTitle.setGravity(Gravity.BOTTOM);
		}
		// A row marked "false" hides the arrow and gets no click listener at all.
		if (StringUtil
				.getString(
						model.viewDesign.body.formView.components
								.get(position).isEdited)
				.equals("false")) {
			ivNext.setVisibility(View.INVISIBLE);
		} else {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any onClick containing "close" opens a logout confirmation. Other values go
					// to ActionUtil with an empty id.
					if (model.viewDesign.body.formView.components.get(position).onClick
							.contains("close")) {
						final DialogUtil dialogUtil = new DialogUtil(
								(BaseActivity) mContext);
						dialogUtil.setOnClick(new View.OnClickListener() {
							@Override
							public void onClick(View dialogView) {
								// On confirm, the caches are removed, the lock flag is cleared and
								// the XMPP connection is closed. Then IndexActivity starts and the
								// current activity finishes.
								MyApplication.removeCaching();
								MyApplication.removeConfigCaching();
								ShareUtils.setIsLock(
										(BaseActivity) mContext,
										false);
								XmppConnectTool.closeConnection();
								// The dialog is dismissed before finish so its window does not
								// outlive the activity.
								dialogUtil.dismiss();
								((BaseActivity) mContext).startActivity(new Intent(
										(BaseActivity) mContext,
										IndexActivity.class));
								((BaseActivity) mContext).finish();
							}
						});
						dialogUtil.viewInfo(
								R.layout.dialog_cance,
								"确定要退出登录并且清除所有缓存吗?",
								true, 0);
					} else {
						actionUtil.getConfigInfo(model.viewDesign.body.formView.components.get(
								position).onClick, "");

					}
				}
			});
		}
		return v;
	}

	/**
	 * 拨号view
	 * 
	 * */
	public View getCallPhone(final int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_callphone,
				null);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) v.findViewById(R.id.tvContent);
		TextView tvCallPhone = (TextView) v.findViewById(R.id.tvCallPhone);
		final ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components
				.get(position);
		v.setTag(components.id);
		tvTitle.setText(StringUtil.getString(components.lable));
		tvContent.setText(StringUtil.getString(components.value));
		// The value view carries the same id as the root, so either one can be looked up by it.
		tvContent.setTag(components.id);
		// As in getButtonView, only the literal "false" hides the call button.
		if (StringUtil.getString(components.isEdited).equals("false")) {
			tvCallPhone.setVisibility(View.GONE);
		} else {
			tvCallPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// ACTION_DIAL only opens the dialer with the number filled in. For example,
					// value "12345" gives "tel:12345".
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"
							+ StringUtil.getString(components.value)));
					mContext.startActivity(intent);
				}
			});
		}
		return v;
	}

	/**
	 * 选择器
	 * 
	 * */
	public View getSelectedView(final int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_timeview,
				null);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		ImageView ivNext = (ImageView) v.findViewById(R.id.ivNext);
		TextView tvContent = (TextView) v.findViewById(R.id.tvContent);
		final ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components
				.get(position);
		tvContent.setTag(components.id);
		v.setTag(components.id);
		tvTitle.setText(components.lable);
		tvContent.setText(components.value);
		// The default value shows as grey hint text while value is empty.
		tvContent.setHint(components.defaultValue);
		tvContent.setLines(1);
		// Long values stay on one line, with the middle replaced by an ellipsis.
		tvContent.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// Registered before the click handler exists, so the caller can write a chosen value into
		// this TextView later.
		if (peopleMapText != null) {
			peopleMapText.put(
					model.viewDesign.body.formView.components.get(position).id,
					tvContent);
		}
		if (StringUtil.getString(components.isEdited).equals("false")) {
			ivNext.setVisibility(View.INVISIBLE);
		} else {
			ivNext.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike getButtonView, the component id goes along with the action.
					actionUtil
							.getConfigInfo(
									model.viewDesign.body.formView.components
											.get(position).onClick,
									model.viewDesign.body.formView.components
											.get(position).id);
				}
			});
		}
		return v;
	}

	/**
	 * 接收项信息（单选）
	 * 
	 * */
	public View getRadioTerm(final int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_term,
				null);
		final ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components
				.get(position);
		LinearLayout llTerm = (LinearLayout) view.findViewById(R.id.llTerm);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(components.lable);
		view.setTag(components.id);
		String[] item;

		// Without items only the titled, empty container is returned.
		if (components.items == null) {
			return view;
		}

		// 每项格式为 key=提示=动作，以逗号分隔
		item = components.items.split(",");
		for (int index = 0; index < item.length; index++) {
			final String string = item[index];

			View conditionView = LayoutInflater.from(mContext).inflate(
					R.layout.view_term_item, null);
			final TextView tvItemView = ((TextView) conditionView
					.findViewById(R.id.tvItem));
			// An item with no "=" shows a toast and stops the loop. Options already added stay in
			// the layout.
			if (string.indexOf("=") == -1) {
				Toast.makeText(mContext, "Items配置错误", Toast.LENGTH_SHORT).show();
				return view;
			}
			// For "a=Yes=act1" the option shows the hint "Yes".
			tvItemView.setHint(string.split("=")[1]);

			llTerm.addView(conditionView);

			conditionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Split again at click time: "a=Yes=act1" gives key "a" and action "act1".
					final String key = string.split("=")[0];

					String mapvalue = "";
					// Ends with the first non-empty option text found, or with the text of the
					// last entry checked if none has any.
					for (String item : mapText.keySet()) {
						mapvalue = mapText.get(item).getText().toString();
						if (!mapvalue.equals("")) {
							break;
						}
					}

					// Example: mapText holds "a" with text "X" and option "b" is tapped, so a
					// confirmation dialog appears. Tapping "a" again, or tapping while nothing is
					// recorded, runs the action at once.
					if (mapText.size() > 0 & !mapText.containsKey(key)
							& !mapvalue.equals("")) {
						// 判断有数据，且不选择已存在数据，且数据不为空时
						final DialogUtil dialogUtil = new DialogUtil(mContext);
						dialogUtil.setCanceledOnTouchOutside(false);
						dialogUtil.setOnClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Every recorded option is emptied, then the map is cleared.
								for (String item : mapText.keySet()) {
									mapText.get(item).setText("");
								}
								mapText.clear();
								actionUtil
										.getConfigInfo(
												string.split("=")[2],
												model.viewDesign.body.formView.components
														.get(position).id);
								// The new choice is recorded only after the others are emptied and
								// the map is cleared, so mapText then holds just this key.
								mapText.put(key, tvItemView);
								dialogUtil.dismiss();
							}
						});
						dialogUtil
								.viewInfo(
										R.layout.dialog_cance,
										"您已选择了其他选项，确定重新选择吗？",
										true, 0);
					} else {
						actionUtil
								.getConfigInfo(
										string.split("=")[2],
										model.viewDesign.body.formView.components
												.get(position).id);
						mapText.put(key, tvItemView);
					}
					// Runs on every tap, including one that only opens the confirmation dialog.
					if (peopleMapText != null) {
						peopleMapText.put(
								model.viewDesign.body.formView.components
										.get(position).id,
								tvItemView);
					}
				}
			});
		}
		return view;
	}
}
