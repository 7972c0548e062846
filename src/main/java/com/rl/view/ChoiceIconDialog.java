/*
 * Full-screen, title-less avatar picker in which twelve round avatar views sit over twelve
 * selection markers, paired by array index. Tapping an avatar saves its name and a matching gender
 * to AccountShare at once and shows only that avatar's marker. The confirm button then reads the
 * saved name back and passes it to AccountInfoFragment.upoloadIcon, or shows a toast if no name is
 * stored. Because the choice is saved on tap, a name saved earlier still counts on confirm even if
 * nothing was tapped in this dialog.
 */
package com.rl.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.base.utils.DeviceUtil;
import com.base.utils.ToastManager;
import com.rl.fragment.my.AccountInfoFragment;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.views.CircleImageView;

public class ChoiceIconDialog extends Dialog {

	private Context con;

	private String userId;

	public ChoiceIconDialog(Context context, int theme) {
		super(context, theme);

		con = context;
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choice_icon);
		userId = AccountShare.getUserId(con);

		CircleImageView[] view = {
				(CircleImageView) findViewById(R.id.choice_one),
				(CircleImageView) findViewById(R.id.choice_two),
				(CircleImageView) findViewById(R.id.choice_three),
				(CircleImageView) findViewById(R.id.choice_four),
				(CircleImageView) findViewById(R.id.choice_five),
				(CircleImageView) findViewById(R.id.choice_six),
				(CircleImageView) findViewById(R.id.choice_seven),
				(CircleImageView) findViewById(R.id.choice_eight),
				(CircleImageView) findViewById(R.id.choice_nine),
				(CircleImageView) findViewById(R.id.choice_ten),
				(CircleImageView) findViewById(R.id.choice_eleven),
				(CircleImageView) findViewById(R.id.choice_twelve) };

		Button ok_btn = (Button) findViewById(R.id.select_icon_btn);

		// Markers are listed in the same order as the avatar views; choiceDiaph relies on index i
		// meaning the same slot in both arrays.
		ImageView[] select = {
				(ImageView) findViewById(R.id.selected_one),
				(ImageView) findViewById(R.id.selected_two),
				(ImageView) findViewById(R.id.selected_three),
				(ImageView) findViewById(R.id.selected_four),
				(ImageView) findViewById(R.id.selected_five),
				(ImageView) findViewById(R.id.selected_six),
				(ImageView) findViewById(R.id.selected_seven),
				(ImageView) findViewById(R.id.selected_eight),
				(ImageView) findViewById(R.id.selected_nine),
				(ImageView) findViewById(R.id.selected_ten),
				(ImageView) findViewById(R.id.selected_eleven),
				(ImageView) findViewById(R.id.selected_twelve) };

		// 设置监听器
		ok_btn.setOnClickListener(new SelectIconOverClick());

		for (int i = 0; i < view.length; i++) {
			view[i].setOnClickListener(new OnWhichIconCilck(view, select));
		}

		// 设置参数
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// 这句代码可以使Dialog充满的Activity
		params.width = DeviceUtil.getScreenWidth(con);
		params.height = DeviceUtil.getScreenHeight(con);
		window.setAttributes(params);

	}

	class OnWhichIconCilck implements View.OnClickListener {

		private CircleImageView[] view;
		private ImageView[] image;

		public OnWhichIconCilck(CircleImageView[] view, ImageView[] image) {

			this.view = view;
			this.image = image;
		}

		@Override
		public void onClick(View v) {

			choiceDiaph(v.getId());

		}

		/**
		 * Walks every avatar slot and compares each view id with the tapped id. The match saves
		 * getImageName(i) and getGender(i) and shows its marker; for example, index 7 stores "pc8"
		 * and "gril". All other markers are set to GONE, so only one stays visible.
		 */
		@SuppressLint("NewApi")
		private void choiceDiaph(int id) {

			for (int i = 0; i < view.length; i++) {

				if (view[i].getId() == id) {// 设置圆圈
					AccountShare.setUserIcon(con, AccountShare.getImageName(i));
					// 设置性别
					AccountShare.setUserGender(con, getGender(i));
					image[i].setVisibility(View.VISIBLE);
				} else {
					image[i].setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Gender for an avatar index: 0, 2, 4, 5 and 6 give "boy"; 1, 3 and every other index,
		 * including 7 to 11, give "gril".
		 */
		private String getGender(int i) {

			String gender;// 默认女

			switch (i) {
			case 0:
				gender = "boy";
				break;
			case 1:// 1女
				gender = "gril";
				break;
			case 2:
				gender = "boy";
				break;
			case 3:// 3 女
				gender = "gril";
				break;
			case 4:
				gender = "boy";
				break;
			case 5:
				gender = "boy";
				break;
			case 6:
				gender = "boy";
				break;
			default:
				gender = "gril";
				break;
			}

			return gender;
		}

	}

	class SelectIconOverClick implements View.OnClickListener {

		String imageName = null;

		@Override
		public void onClick(View v) {

			// Reads the stored name rather than tracking taps here; isEmpty treats both null and
			// "" as no selection.
			String imageName = AccountShare.getUserIcon(con);

			if (!TextUtils.isEmpty(imageName)) {
				// 提交网络
				AccountInfoFragment.upoloadIcon(con,imageName);
			} else {
				ToastManager.getInstance(con).showText("请选择图片!");
			}

		}
	}

}
