/*
 * Binds HouseRecord entries to agent ad rows in two layouts. Records whose ad type is "2" get a
 * full ad row with price, cover image, view count, a refresh button and two action buttons. Every
 * other record gets a placeholder row whose only action is a dialog for posting or managing a
 * listing. Each tap goes back to the owning AgentAdsActivity through its refreshItem,
 * goToPostKind, goToAgentHouse, goToDeal and closeRemove methods. Rows are recycled through a
 * holder kept in the view tag, and the view type decides which holder fields are filled.
 */
package com.lanvavio.android.hk591new.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.model.HouseRecord;
import com.lanvavio.android.hk591new.ui.AgentAdsActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.ImageLoader;

public class AgentAdAdapter extends BaseListAdapter<HouseRecord> {

	/**
	 * The context must be an AgentAdsActivity, because the cast below throws a ClassCastException
	 * for any other context and every button handler calls back into that activity.
	 */
	public AgentAdAdapter(Context context) {
		super(context);
		activity = (AgentAdsActivity) context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private LayoutInflater inflater;
	private AgentAdsActivity activity;

	/**
	 * 视图项类区分
	 */
	public final static int ITEM_TYPE_BLANK = 0;
	/**
	 * These two values are the view types and run from 0 to getViewTypeCount() minus 1, which is
	 * the range a recycling list expects.
	 */
	public final static int ITEM_TYPE_ADS = 1;

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (blank and ads), so
		// each recycled row comes back with a holder of its own type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only ad type "2" selects the ad layout. Any other string, for example "1", selects the
		// placeholder. A record with a null ad type throws here.
		HouseRecord house = items.get(position);
		String adType = house.getAdType();
		return adType.equals("2") ? ITEM_TYPE_ADS : ITEM_TYPE_BLANK;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AgentAdHolder holder = null;
		final HouseRecord house = items.get(position);
		int type = getItemViewType(position);
		View view = convertView;
		// Inflation and holder setup happen only for brand-new rows. A placeholder holder fills
		// just titleView, mvipView, addAgentAdLayout and itemLayout, so the ad-only fields stay
		// null and must never be touched for blank rows.
		if (view == null) {
			switch (type) {
			case ITEM_TYPE_BLANK:
				// 占位View
				view = inflater.inflate(R.layout.item_agent_ads_blank, null);
				holder = new AgentAdHolder();
				holder.titleView = (TextView) view.findViewById(R.id.tv_title);
				holder.mvipView = (ImageView) view.findViewById(R.id.is_mvip);
				holder.addAgentAdLayout = (RelativeLayout) view
						.findViewById(R.id.rl_add_agent_ad);
				holder.itemLayout = (LinearLayout) view
						.findViewById(R.id.ll_item_ads_blank);
				view.setTag(holder);
				break;
			case ITEM_TYPE_ADS:
				// 广告View
				view = inflater.inflate(R.layout.item_agent_ads_using, null);
				holder = new AgentAdHolder();
				holder.priceView = (TextView) view.findViewById(R.id.price);
				holder.viewListItemView = (TextView) view
						.findViewById(R.id.view_list_view_item);
				holder.commAddressView = (TextView) view
						.findViewById(R.id.commAndAddress);
				holder.titleView = (TextView) view.findViewById(R.id.tv_title);
				holder.houseCodeView = (TextView) view
						.findViewById(R.id.house_code);
				holder.browseNumView = (TextView) view
						.findViewById(R.id.browsenum);
				holder.remainDayView = (TextView) view
						.findViewById(R.id.agentAdRemainDay);
				holder.mvipView = (ImageView) view.findViewById(R.id.is_mvip);
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.refreshButton = (Button) view
						.findViewById(R.id.btn_opt_to_refresh);
				holder.itemLayout = (LinearLayout) view
						.findViewById(R.id.ll_item_ads_using);
				view.setTag(holder);
				break;
			}
		} else
			holder = (AgentAdHolder) view.getTag();
		// Binding runs on every call, for new and recycled rows alike. Each conditional setting
		// (icon visibility, price colour, refresh button state and listener) is therefore written
		// in both branches, so nothing from the previous record carries over.
		switch (type) {
		case ITEM_TYPE_ADS:
			// 广告View
			holder.priceView.setText(house.getHouse().getPrice());
			holder.viewListItemView.setText(house.getHouse().getArea());
			holder.commAddressView.setText(house.getHouse().getAddress());
			holder.titleView.setText(house.getHouse().getTitle());
			holder.houseCodeView.setText("編號：" + house.getHouse().getHouseCode());
			holder.browseNumView.setText("瀏覽人數：" + house.getRemark() + "人");
            // The remaining-days label is the record's price field rendered as HTML, not the house
            // price shown above.
            holder.remainDayView.setText(Html.fromHtml(house.getPrice()));
			if (house.getHouse().getIsMvip().equals("1")) {
				holder.mvipView.setVisibility(View.VISIBLE);
			} else {
				holder.mvipView.setVisibility(View.GONE);
			}
			// Price text uses the sale colour when the house's region name equals the lookup
			// table's English name for "sale". Any other value, including rent, falls through to
			// the rent colour.
			if (house.getHouse().getRegionName()
					.equals(LookupTables.typeEnglishNames.get("sale"))) {
				ColorStateList sale = context.getResources()
						.getColorStateList(R.color.price_sale);
				holder.priceView.setTextColor(sale);
			} else {
				ColorStateList rent = context.getResources()
						.getColorStateList(R.color.price_rent);
				holder.priceView.setTextColor(rent);
			}
			String coverSrc = house.getHouse().getCoverSrc();
			ImageLoader.getInstance().loadUrlWithDefault(coverSrc,
					holder.imageView);
			// Refresh state "1" greys the button and clears its listener. Any other value makes it
			// orange and clickable, and a click calls activity.refreshItem with this row's record.
			if (house.getRefreshState().equals("1")) {
				holder.refreshButton.setTextColor(0xffBFBFBF);
				holder.refreshButton
						.setBackgroundResource(R.drawable.selector_agent_ads_action_d);
				// a recycled view may still carry the listener of another item
				holder.refreshButton.setOnClickListener(null);
			} else {
				holder.refreshButton.setTextColor(0xffFF7D00);
				holder.refreshButton
						.setBackgroundResource(R.drawable.selector_agent_ads_action);
				holder.refreshButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.refreshItem(house);
					}
				});
			}
            //刊登-刊登类型
            Button replace = (Button)view.findViewById(R.id.btn_house_replace);
            // This button is looked up on each bind rather than kept in the holder, and its
            // listener is replaced each time so it refers to the current record. Dialog index 0
            // opens posting and index 1 opens management with flag "1".
            replace.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String[] floorHouseOpt = { "刊登樓盤","樓盤管理" };
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setItems(floorHouseOpt, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    activity.goToPostKind(house);
                                    break;
                                case 1:
                                    activity.goToAgentHouse(house,"1");
                                    break;
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
            //成交-下架
            Button deal = (Button)view.findViewById(R.id.btn_house_deal);
            // Same pattern as the button above: index 0 passes the record to goToDeal and index 1
            // passes it to closeRemove. Tapping outside the dialog or pressing back dismisses it
            // without a call.
            deal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String[] floorHouseOpt = { "成交封盤","下架廣告" };
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setItems(floorHouseOpt, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    activity.goToDeal(house);
                                    break;
                                case 1:
                                    activity.closeRemove(house);
                                    break;
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
			// Tapping the row body opens HouseDetailListActivity when the detail store's flag is
			// set, and HouseDetailActivity otherwise. Either screen receives the inner House under
			// the "house" key.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					if (DetailStateStore.getInstance(context)
							.isJumpDetailList()) {
						intent = new Intent().setClass(context,
								HouseDetailListActivity.class);
					} else {
						intent = new Intent().setClass(context,
								HouseDetailActivity.class);
					}
					Bundle b = new Bundle();
					b.putSerializable("house", house.getHouse());
					intent.putExtras(b);
					context.startActivity(intent);
				}
			});
			break;
		case ITEM_TYPE_BLANK:
			// 占位View
			holder.titleView.setText(Html.fromHtml(house.getPrice()));
			// This offers the same choices as the ad row's posting button, but management passes
			// flag "0" where ad rows pass "1".
			holder.addAgentAdLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] floorHouseOpt = { "刊登樓盤","樓盤管理" };
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setCancelable(true);
							builder.setItems(floorHouseOpt, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case 0:
											activity.goToPostKind(house);
											break;
										case 1:
											activity.goToAgentHouse(house,"0");
											break;
									}
								}
							});
							AlertDialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					});
			break;
		}
		// This runs for both row types, so placeholder rows also get the VIP icon. For ad rows it
		// repeats the setting made above.
		if (house.getHouse().getIsMvip().equals("1")) {
			holder.mvipView.setVisibility(View.VISIBLE);
		} else {
			holder.mvipView.setVisibility(View.GONE);
		}
		// The title view's tag holds the bound record, so code that only has the view can get back
		// to its data.
		holder.titleView.setTag(house);
		return view;
	}

	/**
	 * One holder per row view. Ad rows fill every field, while placeholder rows fill only
	 * titleView, mvipView, itemLayout and addAgentAdLayout.
	 */
	private static class AgentAdHolder {
		public TextView priceView;
		public TextView viewListItemView;
		public TextView commAddressView;
		public TextView titleView;
		public TextView houseCodeView;
		public TextView browseNumView;
        public TextView remainDayView;
		public ImageView mvipView;
		public ImageView imageView;
		public Button refreshButton;

		public LinearLayout itemLayout;
		public RelativeLayout addAgentAdLayout;
	}

}
