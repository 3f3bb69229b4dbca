/*
 * Shows a centered, dialog-styled screen for editing a list of rich items passed as JSON in the
 * "data" extra, where the user can add, edit and delete rows and then apply or cancel. onCreate
 * parses the extra into jsonArrayTotal, builds the dialog frame with absolute positions scaled by
 * ScreenController, and calls updateList to draw one row per array element. Add and edit open a
 * separate item activity with startActivityForResult, and onActivityResult merges the returned
 * object into jsonArrayTotal before redrawing; delete filters the array directly. On apply, an
 * offline list goes straight back to the caller, while an online list is first sent to the server
 * by requestAddList or requestUpdateList, which swap the apply button for a spinner until the
 * reply arrives.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aaa;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aab;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aba;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Abb;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Baa;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Bab;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.ErrorComponent;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.RequestServer;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.ServerResultListener;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseRichSubListComponent extends Activity {

	AbsoluteLayout viewRoot;
	ScrollView scrollView;
	AbsoluteLayout componentDialog;
	/**
	 * Container for the current rows, replaced on each updateList call after its old children are
	 * removed.
	 */
	AbsoluteLayout absoluteLayout;
	private TextView done;

	private boolean isOnline;
	/**
	 * Null means the list has no server id yet, so the apply button creates it with requestAddList
	 * instead of updating it.
	 */
	private String listOnlineId;
	private ImageView loading;
	/**
	 * Working copy of the items: add appends to it, edit and delete replace it with a rebuilt
	 * array, and apply sends or returns its serialized form.
	 */
	JSONArray jsonArrayTotal;
	JSONObject jsonObjectData;
	String menuId;

	private ArrayList<ImageView> imageViews = new ArrayList<>();
	ArrayList<AbsoluteLayout> itemViews = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.bluex);

		viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
		// Semi-transparent black backdrop behind the dialog.
		viewRoot.setBackgroundColor(Color.parseColor("#88000000"));

		// Called before any of the sizing helpers below are used.
		ScreenController.init(this);

		// Get Extras
		String data = getIntent().getExtras().getString("data");
		try {
			jsonObjectData = new JSONObject(data);
			try {
				// If any of these three keys is missing, the exception skips the remaining ones
				// here, but the outer block still goes on to read "list".
				isOnline = jsonObjectData.getBoolean("isOnline");
				menuId = jsonObjectData.getString("menuId");
				listOnlineId = jsonObjectData.getString("listId");
			} catch (Exception e){
				e.printStackTrace();
			}
			jsonArrayTotal = jsonObjectData.getJSONArray("list");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Create componentDialog
		componentDialog = new AbsoluteLayout(this);
		viewRoot.addView(componentDialog);
		componentDialog.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1057);
		// The width is a fixed fraction of the height, so the dialog keeps one aspect ratio on
		// every screen; for example, a height of 1000 px gives a width of 627 px.
		componentDialog.getLayoutParams().width = (int)(componentDialog.getLayoutParams().height*0.6272469252601703);
		componentDialog.setBackgroundResource(R.drawable.dialog_view_round);

		TextView pageName = new TextView(this);
		pageName.setTextColor(Color.parseColor("#3e4447"));
		pageName.setGravity(Gravity.RIGHT);
		pageName.setText("ویرایش آیتم ها");
		pageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio*38);
		pageName.setTypeface(LoadFonts.sansRegMain);
		componentDialog.addView(pageName);
		// measure(0, 0) uses unspecified specs, so the measured height is the title's natural
		// height, which places the first divider below it.
		pageName.measure(0, 0);
		pageName.getLayoutParams().width = componentDialog.getLayoutParams().width - (int) (ScreenController.getFullHeightInRelation(39) * 2);
		pageName.setX(componentDialog.getLayoutParams().width / 2 - pageName.getLayoutParams().width / 2);
		pageName.setY(ScreenController.getFullHeightInRelation(40));

		RelativeLayout header1line1 = new RelativeLayout(this);
		header1line1.setBackgroundColor(Color.parseColor("#ececec"));
		componentDialog.addView(header1line1);
		header1line1.getLayoutParams().width = componentDialog.getLayoutParams().width;
		header1line1.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
		header1line1.setX(0);
		header1line1.setY(pageName.getY() + pageName.getMeasuredHeight() + ScreenController.getFullHeightInRelation(40));

		RelativeLayout header1line2 = new RelativeLayout(this);
		header1line2.setBackgroundColor(Color.parseColor("#ececec"));
		componentDialog.addView(header1line2);
		header1line2.getLayoutParams().width = componentDialog.getLayoutParams().width;
		header1line2.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
		header1line2.setX(0);
		// The bottom divider sits a fixed distance above the dialog's lower edge, and the apply
		// and cancel labels are placed below it.
		header1line2.setY(componentDialog.getLayoutParams().height - ScreenController.getFullHeightInRelation(147));

		ImageView add = new ImageView(this);
		add.setImageResource(R.drawable.add);
		componentDialog.addView(add);
		add.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(62);
		add.getLayoutParams().width = (int) ScreenController.getFullHeightInRelation(62);
		// The add icon is right-aligned 34 units in from the right edge, and its label is placed
		// to its left in line with the right-to-left text.
		add.setX(componentDialog.getLayoutParams().width - ScreenController.getFullHeightInRelation(34) - add.getLayoutParams().width);
		add.setY(header1line1.getY() + ScreenController.getFullHeightInRelation(35));

		TextView addItem = new TextView(this);
		addItem.setTextColor(Color.parseColor("#2a3137"));
		addItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addItem.setText("اضافه کردن آیتم جدید");
		addItem.setTypeface(LoadFonts.sansRegMain);
		addItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getFullHeightInRelation(29));
		componentDialog.addView(addItem);
		addItem.measure(0, 0);
		addItem.setX(add.getX() - addItem.getMeasuredWidth() - ScreenController.getFullHeightInRelation(19));
		// Centers the label vertically on the icon by offsetting half the icon height minus half
		// the label's measured height.
		addItem.setY(add.getY() + add.getLayoutParams().height / 2 - addItem.getMeasuredHeight() / 2);

		// A transparent strip the full width of the dialog over the add row, so a tap anywhere on
		// that row opens the item editor.
		AbsoluteLayout addPlace = new AbsoluteLayout(this);
		componentDialog.addView(addPlace);
		addPlace.getLayoutParams().width = componentDialog.getLayoutParams().width;
		addPlace.getLayoutParams().height = add.getLayoutParams().height;
		addPlace.setX(0);
		addPlace.setY(add.getY());
		addPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction("ir.lorlelia.appche.component.choose_rich_item.ChooseRichItemComponent");
				JSONObject jsonObject = new JSONObject();
				try {
					// The current time in milliseconds becomes the new item's id, and later edits
					// and deletes find the item by this value.
					jsonObject.put("id", System.currentTimeMillis());
					jsonObject.put("content", new JSONArray());
					jsonObject.put("isOnline", isOnline);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i.putExtra("data", jsonObject.toString());
				// Request code 2656 is handled in onActivityResult by appending the returned item
				// to the list.
				startActivityForResult(i, 2656);
			}
		});

		RelativeLayout header1line3 = new RelativeLayout(this);
		header1line3.setBackgroundColor(Color.parseColor("#ececec"));
		componentDialog.addView(header1line3);
		header1line3.getLayoutParams().width = componentDialog.getLayoutParams().width;
		header1line3.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
		header1line3.setX(0);
		header1line3.setY(add.getY() + add.getLayoutParams().height + ScreenController.getFullHeightInRelation(35));

		// Create scrollView List of Rows
		scrollView = new ScrollView(this);
		scrollView.setScrollbarFadingEnabled(false);
		ViewUtils.setScrollbarColor(this, scrollView);
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		componentDialog.addView(scrollView);
		scrollView.getLayoutParams().width = (int) (componentDialog.getLayoutParams().width - ScreenController.getFullHeightInRelation(15));
		scrollView.setX(componentDialog.getLayoutParams().width / 2 - scrollView.getLayoutParams().width / 2 - ScreenController.getFullHeightInRelation(5));
		scrollView.setY(header1line3.getY() + header1line3.getLayoutParams().height);
		// The list fills exactly the space between the divider under the add row and the bottom
		// divider.
		scrollView.getLayoutParams().height = (int) (header1line2.getY() - header1line3.getY() - header1line3.getLayoutParams().height);

		// The dialog is centered only after its size is set, because the offsets are half the
		// screen size minus half the dialog size.
		componentDialog.setX(ScreenController.screenWidth / 2 - componentDialog.getLayoutParams().width / 2);
		componentDialog.setY(ScreenController.screenHeight / 2 - componentDialog.getLayoutParams().height / 2);

		//Done
		done = new TextView(this);
		done.setTextColor(Color.parseColor("#2772b3"));
		done.setGravity(Gravity.RIGHT);
		done.setText("اعمال");
		done.setTypeface(LoadFonts.sansMed);
		done.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36);
		componentDialog.addView(done);
		done.measure(0, 0);
		done.setX(ScreenController.getFullHeightInRelation(51));
		done.setY(header1line2.getY() + ScreenController.getFullHeightInRelation(50));

		loading = new ImageView(this);
		loading.setVisibility(View.GONE);
		Glide.with(this).load(Uri.parse("file:///android_asset/load.gif")).into(loading);
		componentDialog.addView(loading);
		loading.getLayoutParams().width = (int) ScreenController.getFullHeightInRelation(50);
		loading.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
		// The spinner is centered on the apply label at the same spot, so swapping their
		// visibility looks like the button turning into a spinner.
		loading.setX(done.getX() + done.getMeasuredWidth() / 2 - loading.getLayoutParams().width / 2);
		loading.setY(done.getY() + done.getMeasuredHeight() / 2 - loading.getLayoutParams().height / 2);

		TextView cancel = new TextView(this);
		cancel.setTextColor(Color.parseColor("#2772b3"));
		cancel.setGravity(Gravity.RIGHT);
		cancel.setText("انصراف");
		cancel.setTypeface(LoadFonts.sansMed);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36);
		componentDialog.addView(cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancel.setX(ScreenController.getFullHeightInRelation(167));
		cancel.setY(done.getY());

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Online lists go to the server first: with no list id, a new list is created
				// under menuId, otherwise the existing list is updated. Offline lists return the
				// array to the caller at once.
				if (isOnline) {
					if (listOnlineId == null) {
						requestAddList(menuId);
					} else {
						requestUpdateList(listOnlineId);
					}
				} else {
					Intent output = new Intent();
					output.putExtra("data", jsonArrayTotal.toString());
					setResult(RESULT_OK, output);
					finish();
				}
			}
		});

		// Draws the initial rows after every piece of the dialog frame exists, because updateList
		// sizes rows from componentDialog's width.
		updateList(scrollView);

		// Consume clicks on the dialog itself
		componentDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	}

	@SuppressWarnings("ConstantConditions")
	private void requestAddList(String menuId) {
		// Hiding the apply label keeps it from being pressed again while the request is pending,
		// and showError brings it back on failure.
		done.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<>();
		// Parameter names come from nested helper calls on literal strings, and the values are the
		// menu id, the serialized list, and device and version details.
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXN0XWx9Xl9qPg==")))))), menuId + "");
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVFWWE4Tk9iPg==")))))), jsonArrayTotal.toString());
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg==")))))), Abb.getDeviceCode(this));
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg==")))))), Abb.getVersionCode(this) + "");
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+")))))), Abb.a());
		// The endpoint address is built the same way, and the listener receives the raw response
		// body as a string.
		RequestServer.ServerConnectAsync sca = new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVFSWt3SnZUOFZgaVVaT2JKQcKBa3xeT2xSXnVqeMKAdWpYQcKBa3hKYFl0cDphf0pgWX5RYGl9WXZrcFZQbHhSOlR+d0xrOFpQaT4=")))))), params, new ServerResultListener() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					// On success the server returns the new list id, which is sent back with the
					// list so the caller can save it with the menu.
					if (status.equals("SUCCESS")) {
						listOnlineId = jsonObject.getString(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXN0TWzCgnRPaj4=")))))));
						Intent output = new Intent();
						output.putExtra("data", jsonArrayTotal.toString());
						output.putExtra("listOnlineId", listOnlineId);
						setResult(RESULT_OK, output);
						finish();
					}
					// An ERROR status shows the server's own code and message.
					if (status.equals("ERROR")) {
						showError(ChooseRichSubListComponent.this, jsonObject.getString("code"), jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
                    // A response that is not valid JSON, or lacks the expected keys, is reported
                    // with code CMC-10.
                    showError(ChooseRichSubListComponent.this, "CMC-10", "خطا در ارتباط با سرور");
				}
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
                // A failed connection is reported with code CMC-11, separate from a bad response.
                showError(ChooseRichSubListComponent.this, "CMC-11", "خطا در ارتباط با سرور");
			}
		});
		// The request runs asynchronously, so this method returns before either callback runs.
		sca.execute();
	}

	@SuppressWarnings("ConstantConditions")
	private void requestUpdateList(String listId) {
		done.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<>();
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXN0TWzCgnRPaj4=")))))), listId + "");
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVFWWE4Tk9iPg==")))))), jsonArrayTotal.toString());
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg==")))))), Abb.getDeviceCode(this));
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg==")))))), Abb.getVersionCode(this) + "");
		params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+")))))), Abb.a());
		RequestServer.ServerConnectAsync sca = new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVFSWt3SnZUOFZgaVVeT2xwWk9rXkHCgWt8Xk9sUl51anjCgHVqWEHCgWt4SmBZdHA6YX9KYFl+UWBpfVl2a3BWUGx4UjpUfndMazhaUGk+")))))), params, new ServerResultListener() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if (status.equals("SUCCESS")) {
						Intent output = new Intent();
						output.putExtra("data", jsonArrayTotal.toString());
						output.putExtra("listOnlineId", listOnlineId);
						setResult(RESULT_OK, output);
						finish();
					}
					if (status.equals("ERROR")) {
						showError(ChooseRichSubListComponent.this, jsonObject.getString("code"), jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
                    showError(ChooseRichSubListComponent.this, "CMC-10", "خطا در ارتباط با سرور");
				}
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
                showError(ChooseRichSubListComponent.this, "CMC-11", "خطا در ارتباط با سرور");
			}
		});
		sca.execute();
	}

	/**
	 * Restores the apply button and hides the spinner so the user can retry, then opens the error
	 * screen.
	 */
	public void showError(Activity activity, String code, String errorMessage) {
		done.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		showErrorDialog(activity, code, errorMessage);
	}

	/**
	 * Static so it needs only an Activity to launch from; the description puts the message on its
	 * first line and the error code on the second.
	 */
	public static void showErrorDialog(Activity activity, String code, String errorMessage) {
		Intent intent = new Intent(activity, ErrorComponent.class);
		intent.putExtra("title", "خطا");
		intent.putExtra("desc", errorMessage + "\n" + "کد خطا" + " : " + code);
		activity.startActivity(intent);
	}

	/**
	 * Rebuilds every row from jsonArrayTotal instead of patching views, so each add, edit and
	 * delete ends by calling this method.
	 */
	public void updateList(ScrollView scrollView) {
		itemViews.clear();
		scrollView.removeAllViews();
		AbsoluteLayout scrollBase = new AbsoluteLayout(this);
		scrollView.addView(scrollBase);
		scrollBase.getLayoutParams().width = ChooseRichSubListComponent.this.componentDialog.getLayoutParams().width;
		scrollBase.setX(0);
		scrollBase.setY(0);
		// Empties the previous row container before a new one is created.
		if (ChooseRichSubListComponent.this.absoluteLayout != null) {
			ChooseRichSubListComponent.this.absoluteLayout.removeAllViews();
		}
		int stepheight = (int) ScreenController.getFullHeightInRelation(45);
		int itemEditHeight = (int) ScreenController.getPanelHeightInRelation(ScreenController.screenHeight, 116);
		ChooseRichSubListComponent.this.absoluteLayout = new AbsoluteLayout(this);
		scrollBase.addView(ChooseRichSubListComponent.this.absoluteLayout);
		ChooseRichSubListComponent.this.absoluteLayout.getLayoutParams().width = scrollBase.getLayoutParams().width;
		// Height is the item count times row height plus spacing, plus a margin at top and bottom;
		// for example, 3 items with rows of 100 px, spacing of 40 px and a 20 px margin give 300 +
		// 120 + 40 = 460 px. An empty list leaves only the two margins.
		ChooseRichSubListComponent.this.absoluteLayout.getLayoutParams().height = (int) (jsonArrayTotal.length() * itemEditHeight + jsonArrayTotal.length() * stepheight + ScreenController.getFullHeightInRelation(22) * 2);
		ChooseRichSubListComponent.this.absoluteLayout.setX(scrollView.getLayoutParams().width / 2 - ChooseRichSubListComponent.this.absoluteLayout.getLayoutParams().width / 2);
		ChooseRichSubListComponent.this.absoluteLayout.setY(0);
		for (int i = 0; i < jsonArrayTotal.length(); i++) {
			try {
				// A malformed element skips only its own row; the others are still drawn.
				AbsoluteLayout verticalItem = getItemView(this, ChooseRichSubListComponent.this.absoluteLayout, i, stepheight, jsonArrayTotal.getJSONObject(i));
				itemViews.add(verticalItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public AbsoluteLayout getItemView(Activity activity, AbsoluteLayout absoluteLayout, int pos, int stepheight, final JSONObject itemDetails) {
		// GetItemView draws the row body, and this method adds the edit and delete controls at the
		// left of that row.
		GetItemView getItemView = new GetItemView(activity, absoluteLayout, ScreenController.screenWidth, ScreenController.screenHeight, true);
		AbsoluteLayout itemView = null;
		try {
			itemView = getItemView.getItemView(isOnline, pos, itemDetails, stepheight, -1, null, null);

			ImageView edit = new ImageView(this);
			edit.setImageResource(R.drawable.rich_item_edit);
			absoluteLayout.addView(edit);
			edit.getLayoutParams().width = (int) ScreenController.getFullHeightInRelation(60);
			edit.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(61);
			edit.setX(ScreenController.getFullHeightInRelation(41));
			// Edit sits above the row's vertical center and delete below it, each 8 units off
			// center; for example, a row at Y 100 with height 200 and icons 61 tall puts edit at
			// 131 and delete at 208.
			edit.setY(itemView.getY() + itemView.getLayoutParams().height / 2 - edit.getLayoutParams().height - ScreenController.getFullHeightInRelation(8));
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setAction("ir.lorlelia.appche.component.choose_rich_item.ChooseRichItemComponent");
					try {
						// itemDetails is the object held in jsonArrayTotal, so the isOnline flag
						// is also written into that list entry.
						itemDetails.put("isOnline", isOnline);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					i.putExtra("data", itemDetails.toString());
					// Request code 54744 is handled in onActivityResult by replacing the item with
					// the same id.
					startActivityForResult(i, 54744);
				}
			});

			ImageView delete = new ImageView(this);
			delete.setImageResource(R.drawable.rich_item_delete);
			absoluteLayout.addView(delete);
			delete.getLayoutParams().width = (int) ScreenController.getFullHeightInRelation(60);
			delete.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(61);
			delete.setX(ScreenController.getFullHeightInRelation(41));
			delete.setY(itemView.getY() + itemView.getLayoutParams().height / 2 + ScreenController.getFullHeightInRelation(8));

			ImageView loading = new ImageView(this);
			loading.setVisibility(View.GONE);
			Glide.with(this).load(Uri.parse("file:///android_asset/load.gif")).into(loading);
			absoluteLayout.addView(loading);
			loading.getLayoutParams().width = (int) ScreenController.getFullHeightInRelation(50);
			loading.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
			loading.setX(ScreenController.getFullHeightInRelation(41));
			loading.setY(itemView.getY() + itemView.getLayoutParams().height / 2 + ScreenController.getFullHeightInRelation(8));

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONArray newTotal = new JSONArray();
						for (int i = 0; i < jsonArrayTotal.length(); i++) {
							JSONObject jsonObject = jsonArrayTotal.getJSONObject(i);
							// Ids are compared as strings, and every entry whose id matches is
							// removed, so duplicate ids all disappear with one delete.
							if (!jsonObject.getString("id").equals(itemDetails.getString("id"))) {
								newTotal.put(jsonObject);
							}
						}
						jsonArrayTotal = newTotal;
						// Redraws from the filtered array, which also drops this row's own views.
						ChooseRichSubListComponent.this.updateList(scrollView);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the drawable of every image view stored in imageViews when the screen is
		// destroyed.
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setImageDrawable(null);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed results from the item editor leave the list unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 54744) {
				try {
					JSONObject jsonObjectResult = new JSONObject(data.getExtras().getString("data"));
					JSONArray newTotal = new JSONArray();
					for (int i = 0; i < jsonArrayTotal.length(); i++) {
						JSONObject jsonObject = jsonArrayTotal.getJSONObject(i);
						// The returned item takes the place of the entry with the same id, keeping
						// its position; if no id matches, the list stays as it was.
						if (jsonObject.getString("id").equals(jsonObjectResult.getString("id"))) {
							newTotal.put(jsonObjectResult);
						} else {
							newTotal.put(jsonObject);
						}
					}
					jsonArrayTotal = newTotal;
					updateList(scrollView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (requestCode == 2656) {
				try {
					JSONObject jsonObjectResult = new JSONObject(data.getExtras().getString("data"));
					// New items go at the end of the list.
					ChooseRichSubListComponent.this.jsonArrayTotal.put(jsonObjectResult);
					updateList(scrollView);
					// Scrolling is posted so it runs after the redrawn rows are laid out, which
					// lets the list reach the new last row.
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
