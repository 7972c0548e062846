/*
 * Feeds an ExpandableListView of orders. Each group is one order map and each child is one item
 * map in that order, kept in two parallel lists where childList entry i holds the items of
 * groupList entry i. setData or insertData fill those lists, and the list view then calls
 * getGroupView and getChildView, which bind map values into recycled rows through view holders.
 * For each item row, the order's stateName decides which action bar appears, and only the last
 * child of a group can show one; an image path without an http prefix gets a fixed host prefix,
 * and a placeholder is shown if loading fails. Button taps go to inner listeners that read the
 * button's current text to choose between opening a refund/return page through Model.startNextAct
 * and calling the SetOnAllBtnCilck callback, and tapping a row opens the order detail page.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rl.Model;
import com.rl.fragment.my.MyOrderDetailFragment;
import com.rl.fragment.my.WaitRefundFragment;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ExpandableListView用于管理order界面的收缩状态列表适配器
 *
 */
@SuppressLint("InflateParams")
public class OrderExpandListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * One map per order; position in this list is the group position the list view asks for.
	 */
	private ArrayList<Map<String, Object>> groupList;
	/**
	 * Parallel to groupList: the list at index i holds the item maps of order i, so both lists
	 * must always be changed at the same indexes.
	 */
	private ArrayList<ArrayList<Map<String, Object>>> childList;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Kept only so setData can scroll back to the first row after a reload.
	 */
	private ExpandableListView listview;
	private int selectedGroupPosition = -1;
	private int selectedChildPosition = -1;
	/**
	 * Receives every action that is not a plain page jump; it must be set before any such button
	 * is tapped, because the listeners call it without a null check.
	 */
	private SetOnAllBtnCilck setOnAllCilck;

	/**
	 * 根据商品组的数据查询出该组商品所有的子商品
	 * 
	 * @param map
	 * @return 该组的子商品列表
	 */
	public ArrayList<Map<String, Object>> getChildListByGroup(Map<String, Object> map) {
		// indexOf compares maps by content, so the first order with equal entries wins; a map not
		// in the list gives -1, and get(-1) throws IndexOutOfBoundsException.
		int index = groupList.indexOf(map);
		return childList.get(index);
	}

	/**
	 * Registers the callback that the button listeners use for cancel, pay, refund, return, delay,
	 * confirm and review actions.
	 */
	public void SetOnAllBtnCilck(SetOnAllBtnCilck setOnAllCilck) {
		this.setOnAllCilck = setOnAllCilck;
	}

	/**
	 * Guarantees both lists exist, so the count methods work before any setData call.
	 */
	private void initData() {
		if (groupList == null) {
			groupList = new ArrayList<Map<String, Object>>();
		}
		if (childList == null) {
			childList = new ArrayList<ArrayList<Map<String, Object>>>();
		}
	}

	/**
	 * The inflater is created before initData, and the list view reference is stored for setData's
	 * scroll reset.
	 */
	public OrderExpandListAdapter(Context context, ImageLoaderHm<View> mImageLoaderHm, ExpandableListView order_con_list) {
		// 首次创建此适配器的时候初始化LayoutInflater
		this.inflater = LayoutInflater.from(context);
		// 初始化集合对象
		this.initData();
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
		listview = order_con_list;
	}

	/**
	 * A null or empty input swaps in a fresh list; otherwise the existing list object is reused,
	 * cleared and refilled in place.
	 */
	public void setData(ArrayList<Map<String, Object>> groupData, ArrayList<ArrayList<Map<String, Object>>> childData) {
		if (groupData == null || groupData.size() == 0) {
			groupList = new ArrayList<Map<String, Object>>();
		}
		if (childData == null || childData.size() == 0) {
			childList = new ArrayList<ArrayList<Map<String, Object>>>();
		}
		// Clearing before addAll makes this a full replace rather than an append.
		groupList.clear();
		childList.clear();
		if (groupData != null) {
			groupList.addAll(groupData);
		}
		if (childData != null) {
			childList.addAll(childData);
		}
		notifyDataSetChanged();
		// Runs after notifyDataSetChanged so the reloaded data starts at the first row.
		listview.setSelection(0);//滑动到数据源list的第1条位置上
	}

	/**
	 * Inserts orders and their items at the same index in both lists, which keeps order i paired
	 * with item list i; both inputs must be non-null and the index must lie in 0..size.
	 */
	public void insertData(int index, ArrayList<Map<String, Object>> groupData, ArrayList<ArrayList<Map<String, Object>>> childData) {
		groupList.addAll(index, groupData);
		childList.addAll(index, childData);
		notifyDataSetChanged();
	}

	/**
	 * 返回根据组及其组内部子节点的位置获取的子节点的对象
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads from the parallel child list, so groupPosition picks the order and childPosition
		// the item inside it.
		return childList.get(groupPosition).get(childPosition);
	}

	/**
	 * 自定义方法设置选中项的位置，需要的时候可以在Activity中调用
	 * 
	 * @param groupPostion
	 * @param childPostion
	 */
	public void setSelectedPosition(int groupPostion, int childPostion) {
		selectedGroupPosition = groupPostion;
		this.selectedChildPosition = childPostion;
	}

	/**
	 * 根据组及其组内部子节点的位置，获取子节点的id
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just the positions, so they change whenever rows are inserted before them.
		return childPosition;
	}

	/**
	 * 获取指定分组中的子商品数量
	 * 
	 * @param groupPosition
	 * @return childCount
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// The size of this group's own item list; the last-child checks in getChildView compare
		// against it minus one.
		return childList.get(groupPosition).size();
	}

	/**
	 * 获取子节点视图
	 * 
	 * @param groupPosition
	 *            父节点的位置
	 * @param childPosition
	 *            子节点的位置，以0开始
	 * @param isLastChild
	 *            是否是最后的子节点View
	 * @param convertView
	 *            复用的视图
	 * @param viewGroup
	 *            数据集视图，数据加载在这个视图中
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
		// 创建ChildViewHolder
		ChildViewHolder childViewHolder;
		// 首次创建视图
		if (convertView == null) {
			// 获取视图
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_order, null);
			// 初始化childViewHolder
			childViewHolder = new ChildViewHolder(convertView);
			// 复用视图
			convertView.setTag(childViewHolder);
		} else {
			// 设置复用时的视图缓存
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// 获取该组的所有子节点数据
		ArrayList<Map<String, Object>> orderShopList = childList.get(groupPosition);
		// 定义一个布尔类型的标示符，whether判断该组数据的所有子数据
		boolean whether = false;
		// 遍历数据,判断这组数据里面是否存在某一条数据的isComment为0(即表示未评论)
		for (int i = 0; i < orderShopList.size(); i++) {
			// Reads each item's isComment; one "0" anywhere in the order sets whether, for example
			// items with "1" and "0" give true, and the review button appears only then.
			String itemIsComm = orderShopList.get(i).get("isComment").toString();
			if (itemIsComm.equals("0")) {
				whether = true;
			}
		}
		// 获取子节点位置的数据
		Map<String, Object> mChild = (Map<String, Object>) getChild(groupPosition, childPosition);
		// 从mChild对象获取title
		String title = (String) mChild.get("title");
		// 从mChild对象获取nums
		String num = (String) mChild.get("nums");
		// 从mChild对象获取price
		String price = (String) mChild.get("price");
		// 从mChild对象获取picUrl
		String picUrl = (String) mChild.get("picUrl");
		// 获取父节点位置的数据
		Map<String, Object> group = (Map<String, Object>) getGroup(groupPosition);
		// 从group获取数据
		String isPreOrder = (String) group.get("isPreOrder");
		// The order-level fields come from the group map, so every item row of one order shares
		// the same state and refund status.
		String reStateName = (String) group.get("reStateName");
		String statuName = (String) group.get("stateName");
		String contractedAmount = (String) group.get("contractedAmount");
		String ordPayed = (String) group.get("ordPayed");
		String isDelay = (String) group.get("isDelay");
		String modeName = (String) group.get("modeName");
		// 计算剩余支付的余额
		double payedMomey = (TextUtils.isEmpty(contractedAmount) ? 0 : Double.parseDouble(contractedAmount)) - (TextUtils.isEmpty(ordPayed) ? 0 : Double.parseDouble(ordPayed));
		// Remaining amount is contractedAmount minus ordPayed, an empty value counting as 0; for
		// example "100" and "30" give 70.0, shown as "70.0", and an empty contractedAmount with
		// "30" gives -30.0.
		String payedMoneyStr = String.valueOf(payedMomey);

		// 判断是否绑定了名称
		if (!TextUtils.isEmpty(title)) {
			// Missing fields fall back to placeholder text so a recycled row never keeps another
			// item's values.
			childViewHolder.shopp_content.setText(title);
		} else {
			childViewHolder.shopp_content.setText("暂无");
		}
		// 判断是否绑定了数量
		if (!TextUtils.isEmpty(num)) {
			childViewHolder.num.setText("x " + num);
		} else {
			childViewHolder.num.setText("x 0");
		}
		// 判断是否绑定了价格
		if (!TextUtils.isEmpty(price)) {
			childViewHolder.money.setText("¥ " + price);
		} else {
			childViewHolder.money.setText("¥ 0.00");
		}
		// 图片设置
		// 1.判断图片地址的开头是否带上完整路径
		if (!TextUtils.isEmpty(picUrl) && !picUrl.startsWith("http")) {
			// 如果没有则拼接成http完整路径
			picUrl = "http://www.shop.example/" + picUrl;
		}
		// 2.判断图片地址是否为空以及是否显示成功
		if (TextUtils.isEmpty(picUrl) || !mImageLoaderHm.DisplayImage(picUrl.replaceAll("\"", "").trim(), childViewHolder.order_content_img, false)) {
			// 3.如果图片显示失败,则在该图片控件显示默认图片
			childViewHolder.order_content_img.setImageResource(R.drawable.pic_bg);
		}
		// 判断该组数据的订单状态
		// 第一次判断是否存在订单状态,用过状态名判断状态类型
		if (!TextUtils.isEmpty(statuName) && !statuName.equals("null")) {
			// 1.代付款
			if (statuName.trim().equals("unpay")) {
				// 判断是否是该组里面的最后一个子数据
				if (childPosition == getChildrenCount(groupPosition) - 1) {
					// 判断该商品是否开启了预定模式
					if (isPreOrder.equals("1")) {
						// 判断已付款是否为空,空的话显示0.00
						if (!TextUtils.isEmpty(String.valueOf(ordPayed))) {
							// Pre-order text shows the paid part and the remaining balance worked
							// out above, for example 已支付¥30 and 剩余支付 ¥70.0.
							childViewHolder.preOrder[0].setText("预约订单- 已支付¥" + ordPayed);
						} else {
							childViewHolder.preOrder[0].setText("预约订单- 已支付¥0.00");
						}
						// 判断剩余支付的余额不为空,不为空的话则显示
						if (!TextUtils.isEmpty(String.valueOf(payedMoneyStr))) {
							childViewHolder.preOrder[1].setText("剩余支付 ¥" + payedMoneyStr);
						} else {
							childViewHolder.preOrder[1].setText("剩余支付 ¥0.00");
						}
						// The label set here is the one UnpayPageBtnListener compares against:
						// 查看退款 opens the refund page, and any other text starts a balance cancel.
						if ("refunding".equals(reStateName.trim())) {
							childViewHolder.waitPayBtn[2].setText("查看退款");
						} else {
							childViewHolder.waitPayBtn[2].setText("申请退款");
						}
						// Pre-order orders swap the normal pay bar (wait_pay[0]) for the pre-order
						// bar (wait_pay[1]) and show the info strip.
						childViewHolder.wait_pay[0].setVisibility(View.GONE);
						childViewHolder.wait_pay[1].setVisibility(View.VISIBLE);
						childViewHolder.showOrderAllInfo.setVisibility(View.VISIBLE);
					} else {
						// 不属于预定商品则隐藏该条订单的预定信息
						childViewHolder.showOrderAllInfo.setVisibility(View.GONE);
						// Ordinary orders get the normal pay bar and no pre-order info.
						childViewHolder.wait_pay[1].setVisibility(View.GONE);
						childViewHolder.wait_pay[0].setVisibility(View.VISIBLE);
					}
				} else {
					// 存在多条数据时,隐藏上面的数据
					childViewHolder.showOrderAllInfo.setVisibility(View.GONE);
					// Item rows above the last one hide every pay element, so the action bar
					// appears once per order, under its final item.
					childViewHolder.wait_pay[0].setVisibility(View.GONE);
					childViewHolder.wait_pay[1].setVisibility(View.GONE);
				}
				// 隐藏其它的订单状态信息
				childViewHolder.waitTakeShop.setVisibility(View.GONE);
				// Rows are recycled across states, so each branch hides the other states' panels
				// explicitly; without this a row could keep buttons from its previous order.
				childViewHolder.waitSendShop.setVisibility(View.GONE);
				childViewHolder.waitAssess.setVisibility(View.GONE);
			}
			// 2.待发货
			else if (statuName.trim().equals("payed")) {
				// 判断是否是该组里面的最后一个子数据
				if (childPosition == getChildrenCount(groupPosition) - 1) {
					// 显示待发货的订单状态
					childViewHolder.waitSendShop.setVisibility(View.VISIBLE);
					// Payed orders show one refund button, and only on the last item.
					childViewHolder.waitSendBtn[0].setVisibility(View.VISIBLE);
					// 申请退款 ,出现可能是'退款中'这个状态,点击就转入退款页面
					if (reStateName.trim().equals("refunding")) {
						// Text must match PayedPageBtnListener's check, which turns 查看退款 into a
						// page jump.
						childViewHolder.waitSendBtn[0].setText("查看退款");
					} else {
						childViewHolder.waitSendBtn[0].setText("申请退款");
					}
				} else {
					// 存在多条数据时,隐藏上面的数据
					childViewHolder.waitSendShop.setVisibility(View.GONE);
				}
				// 隐藏其它的订单状态信息
				childViewHolder.waitAssess.setVisibility(View.GONE);
				// Hides every other state's panel for the same recycling reason.
				childViewHolder.wait_pay[0].setVisibility(View.GONE);
				childViewHolder.wait_pay[1].setVisibility(View.GONE);
				childViewHolder.showOrderAllInfo.setVisibility(View.GONE);
				childViewHolder.waitTakeShop.setVisibility(View.GONE);
			}
			// 3.待收货
			else if (statuName.trim().equals("beShipped")) {
				// 隐藏其它的订单状态信息
				childViewHolder.showOrderAllInfo.setVisibility(View.GONE);
				// beShipped first hides unrelated panels, then sets up the receive bar for the
				// last item.
				childViewHolder.waitSendShop.setVisibility(View.GONE);
				childViewHolder.waitAssess.setVisibility(View.GONE);
				childViewHolder.wait_pay[0].setVisibility(View.GONE);
				childViewHolder.wait_pay[1].setVisibility(View.GONE);
				// 判断是否是该组里面的最后一个子数据
				if (childPosition == getChildrenCount(groupPosition) - 1) {
					// 显示待收货的订单状态
					childViewHolder.waitTakeShop.setVisibility(View.VISIBLE);
					childViewHolder.waitTakeBtn[0].setVisibility(View.VISIBLE);
					// 根据当前退货申请的状态设置按钮的文字和选项
					// 判断退货中
					if (reStateName.trim().equals("returning")) {
						// 隐藏两个按钮
						childViewHolder.waitTakeBtn[1].setVisibility(View.GONE);
						// While a return is under way only the view button stays, labelled for the
						// return page.
						childViewHolder.waitTakeBtn[2].setVisibility(View.GONE);
						// 退货中显示‘查看退货’
						childViewHolder.waitTakeBtn[0].setText("查看退货");
					}
					// 退款中
					else if (reStateName.trim().equals("refunding")) {
						// 隐藏两个按钮
						childViewHolder.waitTakeBtn[1].setVisibility(View.GONE);
						childViewHolder.waitTakeBtn[2].setVisibility(View.GONE);
						// 退款中显示‘查看退款’
						childViewHolder.waitTakeBtn[0].setText("查看退款");
					}
					// 判断当前是否是到店自提
					else if (modeName.equals("oneself")) {
						// 隐藏两个按钮
						childViewHolder.waitTakeBtn[1].setVisibility(View.GONE);
						// For oneself mode the delay and confirm buttons are hidden, leaving only
						// the return request.
						childViewHolder.waitTakeBtn[2].setVisibility(View.GONE);
						// 显示'申请退货'
						childViewHolder.waitTakeBtn[0].setText("申请退货");
					} else {
						// 设置顺延和确认可见
						childViewHolder.waitTakeBtn[1].setVisibility(View.VISIBLE);
						// Normal delivery shows all three: return, delay and confirm receipt.
						childViewHolder.waitTakeBtn[2].setVisibility(View.VISIBLE);
						// 申请退货
						childViewHolder.waitTakeBtn[0].setText("申请退货");
					}
				} else {
					childViewHolder.waitTakeShop.setVisibility(View.GONE);
				}
				// 判断是否隐藏掉顺延这个选项
				if (isDelay.trim().equals("1")) {
					// Runs after the block above, so a delay already used ("1") hides the delay
					// button even where the branch just made it visible.
					childViewHolder.waitTakeBtn[1].setVisibility(View.GONE);
				}
			}
			// 4.待签收
			else if (statuName.trim().equals("vercode")) {
				// 隐藏其它的订单状态信息
				childViewHolder.showOrderAllInfo.setVisibility(View.GONE);
				// vercode resets the receive bar to its return button only, then the last item may
				// add confirm.
				childViewHolder.waitSendShop.setVisibility(View.GONE);
				childViewHolder.waitAssess.setVisibility(View.GONE);
				childViewHolder.wait_pay[0].setVisibility(View.GONE);
				childViewHolder.wait_pay[1].setVisibility(View.GONE);
				// 设置顺延和确认不可见,退货可见
				childViewHolder.waitTakeBtn[1].setVisibility(View.GONE);
				// Button visibility is set for every row, but the bar itself is only visible on
				// the last item.
				childViewHolder.waitTakeBtn[0].setVisibility(View.VISIBLE);
				childViewHolder.waitTakeBtn[2].setVisibility(View.GONE);
				// 判断是否是该组里面的最后一个子数据
				if (childPosition == getChildrenCount(groupPosition) - 1) {
					// 显示待签收的订单状态
					childViewHolder.waitTakeShop.setVisibility(View.VISIBLE);
					if (reStateName.trim().equals("returning")) {
						childViewHolder.waitTakeBtn[0].setText("查看退货");
					} else if (reStateName.trim().equals("refunding")) {
						childViewHolder.waitTakeBtn[0].setText("查看退款");
					} else {
						childViewHolder.waitTakeBtn[0].setText("申请退货");
						// With no refund or return in progress, the confirm button is added next
						// to the return request.
						childViewHolder.waitTakeBtn[2].setVisibility(View.VISIBLE);
					}
				} else {
					childViewHolder.waitTakeShop.setVisibility(View.GONE);
				}
			}
			// 5.待评价
			else if (statuName.trim().equals("signIn")) {
				// 判断是否是该组里面的最后一个子数据
				if (childPosition == getChildrenCount(groupPosition) - 1) {
					// 显示待评价的订单状态
					childViewHolder.waitAssess.setVisibility(View.VISIBLE);
					// signIn reuses the return/refund labels on AssessBtn[0] and shows the review
					// button based on whether.
					childViewHolder.AssessBtn[0].setVisibility(View.VISIBLE);
					childViewHolder.AssessBtn[1].setVisibility(View.VISIBLE);
					// 根据退货退款状态设置按钮文字
					if (reStateName.trim().equals("returning")) {
						// 退货中的时候显示退货
						childViewHolder.AssessBtn[0].setText("查看退货");
					} else if (reStateName.trim().equals("refunding")) {
						// 退款中的时候显示退款
						childViewHolder.AssessBtn[0].setText("查看退款");
					} else {
						// 显示申请退货
						childViewHolder.AssessBtn[0].setText("申请退货");
					}
					// 如果当前的子节点存在未评论的,显示'评价';否则隐藏评价按钮
					if (whether) {
						// 评论
						childViewHolder.AssessBtn[1].setText("评价");
						// At least one item is not yet reviewed, so the review button stays
						// visible.
						childViewHolder.AssessBtn[1].setVisibility(View.VISIBLE);
					} else {
						// 已经评论完毕,隐藏评价按钮
						childViewHolder.AssessBtn[1].setText("已评价");
						// Every item is reviewed; the text changes but the button is hidden
						// anyway.
						childViewHolder.AssessBtn[1].setVisibility(View.GONE);
					}
					// 设置订单描述不可见
					childViewHolder.showOrderAllInfo.setVisibility(View.GONE);
				} else {
					// 存在多条数据时,隐藏上面的数据
					childViewHolder.waitAssess.setVisibility(View.GONE);
					// Rows above the last one carry no review bar.
					childViewHolder.showOrderAllInfo.setVisibility(View.GONE);
				}
				// 隐藏其它的订单状态信息
				childViewHolder.waitTakeShop.setVisibility(View.GONE);
				childViewHolder.waitSendShop.setVisibility(View.GONE);
				childViewHolder.wait_pay[0].setVisibility(View.GONE);
				childViewHolder.wait_pay[1].setVisibility(View.GONE);
			}
			// 6.已关闭\已取消
			else if (statuName.trim().equals("close") || statuName.trim().equals("canceled")) {
				// 隐藏掉所有按钮
				childViewHolder.waitTakeShop.setVisibility(View.GONE);
				// Closed or cancelled orders show no action bar on any item.
				childViewHolder.waitSendShop.setVisibility(View.GONE);
				childViewHolder.waitAssess.setVisibility(View.GONE);
				childViewHolder.showOrderAllInfo.setVisibility(View.GONE);
				for (LinearLayout linearLayout : childViewHolder.wait_pay) {
					linearLayout.setVisibility(View.GONE);
				}
			}
		}
		// 状态名不存在时
		else {
			// Covers a missing state and the literal text "null" by hiding all action panels.
			childViewHolder.waitTakeShop.setVisibility(View.GONE);
			childViewHolder.waitSendShop.setVisibility(View.GONE);
			childViewHolder.waitAssess.setVisibility(View.GONE);
			childViewHolder.showOrderAllInfo.setVisibility(View.GONE);
			for (LinearLayout linearLayout : childViewHolder.wait_pay) {
				linearLayout.setVisibility(View.GONE);
			}
		}
		// 监听待付款页面的按钮
		for (TextView textView : childViewHolder.waitPayBtn) {
			// New listeners are attached on every bind, so a recycled row always acts on the order
			// it currently shows; pay buttons get the group map itself.
			textView.setOnClickListener(new UnpayPageBtnListener(group));
		}
		// 监听待收货页面的按钮
		for (TextView textView : childViewHolder.waitTakeBtn) {
			// The other listeners take the position and look up the order and its items when they
			// are built.
			textView.setOnClickListener(new BeShippedPageBtnListener(groupPosition));
		}
		// 监听待发货页面的按钮
		for (TextView textView : childViewHolder.waitSendBtn) {
			textView.setOnClickListener(new PayedPageBtnListener(groupPosition));
		}
		// 监听待评价页面的按钮
		for (TextView textView : childViewHolder.AssessBtn) {
			textView.setOnClickListener(new SignInPageBtnListener(groupPosition));
		}
		// 点击整个订单都可以进入到订单详情
		// 获取该组订单的id
		Object obj = group.get("id");
		// The whole row opens the order detail with the order's id; every group map must hold an
		// id, or toString throws.
		convertView.setOnClickListener(new ItemCilckListener(obj.toString()));
		return convertView;
	}

	/**
	 * 根据组的位置获取组的数据
	 * 
	 * @param groupPosition
	 */
	@Override
	public Object getGroup(int groupPosition) {
		// Returns the order map; getChildView and getGroupView cast it back to Map.
		return groupList.get(groupPosition);
	}

	/**
	 * 获取组的数量
	 * 
	 * @return groupCount
	 */
	@Override
	public int getGroupCount() {
		// Group count follows groupList only, so childList must have at least as many entries.
		return groupList.size();
	}

	/**
	 * 根据组的位置获取组的id
	 * 
	 * @param groupPosition
	 * @return (int)group_id
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Position used as the id, as with the children.
		return groupPosition;
	}

	/**
	 * 获取组的视图
	 * 
	 * @param groupPosition
	 *            父节点的位置
	 * @param isExpanded
	 *            是否展开了
	 * @param convertView
	 *            复用的视图
	 * @param viewGroup
	 *            数据集视图，数据加载在这个视图中
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
		// 创建GroupViewHolder
		GroupViewHolder groupViewHolder;
		// 首次创建视图
		if (convertView == null) {
			// 获取视图
			convertView = this.inflater.inflate(R.layout.item_order, null);
			// 初始化groupViewHolder
			groupViewHolder = new GroupViewHolder(convertView);
			// 复用视图
			convertView.setTag(groupViewHolder);
		} else {
			// 设置复用时的视图缓存
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// 获取view位置上的数据
		Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
		// 判断是否绑定了商品的名字
		if (map.get("shpName") != null && !TextUtils.isEmpty(String.valueOf(map.get("shpName")))) {
			// The shop name is written only when present and non-blank.
			groupViewHolder.title_content.setText(String.valueOf(map.get("shpName")));
		}
		// 判断是否绑定了商品的状态名
		if (map.get("state") != null && !TextUtils.isEmpty(map.get("state").toString())) {
			// A non-empty state label is drawn in red; otherwise the label is cleared so a
			// recycled row shows nothing.
			groupViewHolder.title_right.setText(map.get("state").toString());
			groupViewHolder.title_right.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			groupViewHolder.title_right.setText("");
		}
		return convertView;
	}

	/**
	 * 分组和子选项是否持有稳定的ID(即底层数据的改变不会影响他们)
	 * 
	 * @return true
	 */
	@Override
	public boolean hasStableIds() {
		// Tells the list view that ids are stable; here those ids are positions.
		return true;
	}

	/**
	 * 子节点是否可选中
	 * 
	 * @param groupPosition
	 *            父节点的位置
	 * @param childPosition
	 *            子节点的位置
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every item row reports itself selectable.
		return true;
	}

	/**
	 * 待付款页面的子节点所有按钮的监听器
	 */
	class UnpayPageBtnListener implements OnClickListener {
		private HashMap<String, Object> Groupmap;

		public UnpayPageBtnListener(Map<String, Object> Groupmap) {
			// The cast requires every order map to be a HashMap, and it fails at construction
			// otherwise.
			this.Groupmap = (HashMap<String, Object>) Groupmap;
		}

		@Override
		public void onClick(View v) {
			// 获取tv上面的文字
			TextView tv = (TextView) v;
			// The action depends on the text getChildView set on the button, so labels and these
			// comparisons must change together.
			String tvStr = tv.getText().toString();
			switch (v.getId()) {
			// 取消订单
			case R.id.cancel_order:
				// cancel_order and to_pay pass straight through to the callback with the order
				// map.
				setOnAllCilck.cancelOrder(Groupmap);
				break;
			// 立即付款
			case R.id.to_pay:
				setOnAllCilck.toPayOrder(Groupmap);
				break;
			// 取消尾款-初次申请退款
			case R.id.cancel_balance:
				// 判读按钮的文字显示,等于取消定金是初次操作,则为申请退款
				if (tvStr.equals("查看退款")) {
					// 查看退款 opens WaitRefundFragment in comment mode for the order's
					// deliveryNumber.
					Model.startNextAct(context, WaitRefundFragment.class.getName(), "params", "comment", "deliveryNumber", Groupmap.get("deliveryNumber").toString());
				} else {
					setOnAllCilck.cancelBalance(Groupmap);
				}
				break;
			// 申请退货
			case R.id.app_for_drawback:
				setOnAllCilck.forDrawback(Groupmap);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 待发货页面的子节点所有按钮的监听器
	 */
	class PayedPageBtnListener implements OnClickListener {
		private int point;
		private HashMap<String, Object> groupMap;

		public PayedPageBtnListener(int point) {
			this.point = point;
			// The order map is captured when the listener is built, that is at bind time, not at
			// click time.
			this.groupMap = (HashMap<String, Object>) groupList.get(point);
		}

		@Override
		public void onClick(View v) {
			// 获取tv上面的文字
			TextView tv = (TextView) v;
			String tvStr = tv.getText().toString();
			switch (v.getId()) {
			// 申请退款
			case R.id.refund:
				// 若是按钮文本显示‘查看退款’,则跳转到退款(comment)页面
				if (tvStr.equals("查看退款")) {
					// Same refund-page jump as on the unpay bar; any other label asks the callback
					// to cancel the balance.
					Model.startNextAct(context, WaitRefundFragment.class.getName(), "params", "comment", "deliveryNumber", groupMap.get("deliveryNumber").toString());
				}
				// 否则申请退款
				else {
					// 申请退定金((尾款已付款,判定是退定金))
					setOnAllCilck.cancelBalance(groupMap);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 待收货界面操作退货的按钮
	 */
	class BeShippedPageBtnListener implements OnClickListener {
		private int point;
		private HashMap<String, Object> grouMap;
		private ArrayList<Map<String, Object>> childlist;

		public BeShippedPageBtnListener(int point) {
			this.point = point;
			// Captures both the order and its item list, since a full return needs every item.
			grouMap = (HashMap<String, Object>) groupList.get(point);
			childlist = childList.get(point);
		}

		@Override
		public void onClick(View v) {
			// 获取tv上面的文字
			TextView tv = (TextView) v;
			String tvStr = tv.getText().toString();
			switch (v.getId()) {
			// 退货还款
			case R.id.back_shop:
				// 根据按钮的文字判定该按钮是'查看退款'还是'查看退货', 是则跳转到对应的页面, 否则申请退货
				if (tvStr.equals("查看退款")) {
					// 查看退款 opens the refund page in comment mode, and 查看退货 opens the same page in
					// shop mode.
					Model.startNextAct(context, WaitRefundFragment.class.getName(), "params", "comment", "deliveryNumber", grouMap.get("deliveryNumber").toString());
				} else if (tvStr.equals("查看退货")) {
					Model.startNextAct(context, WaitRefundFragment.class.getName(), "params", "shop", "deliveryNumber", grouMap.get("deliveryNumber").toString());
				} else {
					// Any other label, such as 申请退货, requests a return of all items through the
					// callback.
					setOnAllCilck.allReturnOfGoods(grouMap, childlist);
				}
				break;
			// 顺延收货时间
			case R.id.delay_to_take_shop:
				// Delay and confirm only need the order map.
				setOnAllCilck.delayToTakeShop(grouMap);
				break;
			// 确认收货
			case R.id.affrim_take_shop:
				setOnAllCilck.okToTakeShop(grouMap);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 待评价的子节点内的按钮的监听器
	 */
	class SignInPageBtnListener implements OnClickListener {
		private int point;
		private HashMap<String, Object> grouMap;
		private ArrayList<Map<String, Object>> childlist;

		public SignInPageBtnListener(int point) {
			this.point = point;
			// Built at bind time like the other position-based listeners, capturing the order and
			// its items.
			grouMap = (HashMap<String, Object>) groupList.get(point);
			childlist = childList.get(point);
		}

		@Override
		public void onClick(View v) {
			// 获取tv上面的文字
			TextView tv = (TextView) v;
			String tvStr = tv.getText().toString();
			switch (v.getId()) {
			// 删除订单 , 这里的文字显示有‘查看退货’和‘查看退款’的,则要做相应的跳转
			case R.id.delete_order:
				// 判断退货
				if (tvStr.equals("查看退货")) {
					// The delete_order button doubles as the return/refund button here, its
					// meaning chosen by the label signIn set.
					Model.startNextAct(context, WaitRefundFragment.class.getName(), "params", "shop", "deliveryNumber", grouMap.get("deliveryNumber").toString());
				}
				// 判断退款
				else if (tvStr.equals("查看退款")) {
					// 若是按钮文本显示‘查看退款’,则跳转到退款(comment)页面
					Model.startNextAct(context, WaitRefundFragment.class.getName(), "params", "comment", "deliveryNumber", grouMap.get("deliveryNumber").toString());
				}
				// 跳转到申请退货页面
				else {
					setOnAllCilck.allReturnOfGoods(grouMap, childlist);
				}
				break;
			// 去评价
			case R.id.to_assess:
				// Review passes the item list so the callback can handle each item.
				setOnAllCilck.assessOrder(grouMap, childlist);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 进入到订单详情的监听器
	 */
	class ItemCilckListener implements OnClickListener {
		private String id;

		public ItemCilckListener(String id) {
			// Holds the order id text that the detail page receives under the key orderId.
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// 跳转到订单详情,传递订单号id
			Model.startNextAct(context, MyOrderDetailFragment.class.getName(), "orderId", id);
		}

	}

	/**
	 * 为各种按钮的监听事件设置一个接口
	 */
	public interface SetOnAllBtnCilck {
		/**
		 * 取消订单
		 * 
		 * @param grouMap
		 */
		public void cancelOrder(HashMap<String, Object> grouMap);

		/**
		 * 付款
		 * 
		 * @param grouMap
		 */
		public void toPayOrder(HashMap<String, Object> grouMap);

		/**
		 * 取消尾款
		 * 
		 * @param grouMap
		 */
		public void cancelBalance(HashMap<String, Object> grouMap);

		/**
		 * 退货
		 * 
		 * @param grouMap
		 */
		public void forDrawback(HashMap<String, Object> grouMap);

		/**
		 * 顺延收货时间
		 * 
		 * @param grouMap
		 */
		public void delayToTakeShop(HashMap<String, Object> grouMap);

		/**
		 * 确认收货
		 * 
		 * @param grouMap
		 */
		public void okToTakeShop(HashMap<String, Object> grouMap);

		/**
		 * 全部退货
		 */
		public void allReturnOfGoods(HashMap<String, Object> grouMap, ArrayList<Map<String, Object>> childList);

		/**
		 * 评价订单
		 * 
		 * @param grouMap
		 */
		public void assessOrder(HashMap<String, Object> grouMap, ArrayList<Map<String, Object>> childList);

		/**
		 * 删除订单
		 * 
		 * @param grouMap
		 */
		public void deleteOrder(HashMap<String, Object> grouMap);

	}

	/**
	 * Caches the group row's views so getGroupView calls findViewById only when a row is first
	 * inflated.
	 */
	private class GroupViewHolder {
		private View view;
		private ImageView groupChoiced;
		private TextView title_content;
		private TextView title_right;

		public GroupViewHolder(View convertView) {
			// 初始化所有控件
			this.view = convertView.findViewById(R.id.view);
			this.groupChoiced = (ImageView) convertView.findViewById(R.id.choice_icon);
			this.title_content = (TextView) convertView.findViewById(R.id.mTextView_shop_name);
			this.title_right = (TextView) convertView.findViewById(R.id.mTextView_shop_send);
		}
	}

	/**
	 * Caches the item row's views; getChildView addresses the arrays by index, so their order is
	 * fixed here.
	 */
	private class ChildViewHolder {
		private ImageView order_content_img;
		private TextView shopp_content;
		private TextView num;
		private TextView money;
		private TextView show_money;
		private LinearLayout showOrderAllInfo;
		private TextView[] preOrder;
		private LinearLayout wait_pay[];
		private TextView[] waitPayBtn;
		private LinearLayout waitTakeShop;
		private TextView[] waitTakeBtn;
		private LinearLayout waitSendShop;
		private TextView[] waitSendBtn;
		private LinearLayout waitAssess;
		private TextView[] AssessBtn;

		public ChildViewHolder(View convertView) {
			// 初始化所有控件
			this.order_content_img = (ImageView) convertView.findViewById(R.id.order_content_img);
			this.shopp_content = (TextView) convertView.findViewById(R.id.shopp_content);
			this.money = (TextView) convertView.findViewById(R.id.shopp_money);
			this.num = (TextView) convertView.findViewById(R.id.shop_num);
			this.show_money = (TextView) convertView.findViewById(R.id.child_bottom_center);

			// 订单内容
			this.showOrderAllInfo = (LinearLayout) convertView.findViewById(R.id.show_order_all_info);// 总的显示信息
			// Index 0 shows the paid part and index 1 the remaining balance for pre-orders.
			this.preOrder = new TextView[] { (TextView) convertView.findViewById(R.id.child_bottom_left), (TextView) convertView.findViewById(R.id.child_bottom_right) };// 预约的订单

			// 待付款的信息
			this.wait_pay = new LinearLayout[] { (LinearLayout) convertView.findViewById(R.id.wait_pay_bottom_btn_one), (LinearLayout) convertView.findViewById(R.id.wait_pay_bottom_btn_two) };
			// Order matters: index 2 (cancel_balance) is the button whose text the unpay branch
			// switches between 查看退款 and 申请退款.
			this.waitPayBtn = new TextView[] { (TextView) convertView.findViewById(R.id.cancel_order), (TextView) convertView.findViewById(R.id.to_pay), (TextView) convertView.findViewById(R.id.cancel_balance), (TextView) convertView.findViewById(R.id.app_for_drawback) };
			// 待收货的信息
			this.waitTakeShop = (LinearLayout) convertView.findViewById(R.id.wait_to_take_shop);
			// Index 0 is return, 1 is delay and 2 is confirm receipt, matching the indexes the
			// beShipped, vercode and isDelay code hides or shows.
			this.waitTakeBtn = new TextView[] { (TextView) convertView.findViewById(R.id.back_shop), (TextView) convertView.findViewById(R.id.delay_to_take_shop), (TextView) convertView.findViewById(R.id.affrim_take_shop) };
			// 待发货的信息
			this.waitSendShop = (LinearLayout) convertView.findViewById(R.id.wait_to_send_shop);
			// A single refund button for payed orders.
			this.waitSendBtn = new TextView[] { (TextView) convertView.findViewById(R.id.refund) };
			// 待评价的信息
			this.waitAssess = (LinearLayout) convertView.findViewById(R.id.wait_to_assess);
			// Index 0 is the delete_order button used for returns and refunds, and index 1 is the
			// review button.
			this.AssessBtn = new TextView[] { (TextView) convertView.findViewById(R.id.delete_order), (TextView) convertView.findViewById(R.id.to_assess) };
		}
	}
}
