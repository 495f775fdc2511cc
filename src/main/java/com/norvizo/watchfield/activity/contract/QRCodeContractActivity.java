/*
 * Turns a contract's page address into a QR code image. onCreate stores the ResidentContractInfoVo
 * from the "bean" extra, then calls initViews. initViews shows the house address and record
 * number, builds the full URL and passes it to generateQrCode. generateQrCode writes the code to a
 * file in app-private storage on a worker thread, then decodes that file back on the UI thread
 * into qrImage.
 */
package com.norvizo.watchfield.activity.contract;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentContractInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.QrCodeUtil;

import java.io.File;

/**
 * 合同二维码：把 ContractDetailActivity 传入的合同（"bean"）页面地址生成二维码显示
 */
public class QRCodeContractActivity extends BaseActivity implements View.OnClickListener {

	private ResidentContractInfoVo contractInfo;
	private ImageView qrImage;
	private String qrImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_contract);
		// Must be assigned before initViews, which reads it straight away.
		contractInfo = (ResidentContractInfoVo) getIntent().getSerializableExtra("bean");
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		((TextView) findViewCompat(R.id.contract_qr_address_text)).setText(contractInfo.getHouseAddress());
		((TextView) findViewCompat(R.id.contract_qr_number_text)).setText(contractInfo.getRecordNo());
		qrImage = (ImageView) findViewCompat(R.id.contract_qr_img);
		// The same address ContractDetailActivity opens: relative paths get the API base URL.
		String url = contractInfo.getUrlPath();
		// Only the "http" prefix is checked, so an https address also stays unchanged; a path such
		// as "/contract/5" becomes apiBaseUrl + "/contract/5".
		if (!url.startsWith("http")) {
			url = LookdoorApi.apiBaseUrl + url;
		}
		generateQrCode(url);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		((TextView) findViewCompat(R.id.title_text)).setText("合同二维码");
		findViewCompat(R.id.left_title_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_title_view) {
			finish();
		}
	}

	/**
	 * Encoding and the file write run off the main thread; the image is shown only when saveQrCode
	 * returns true.
	 */
	private void generateQrCode(final String content) {
		// Fixed file name, so each generation overwrites the image left by the previous contract.
		qrImagePath = getFilesDir().getAbsolutePath() + File.separator + "qr_contract.jpg";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Width and height are both 800 pixels; the remaining arguments are passed as
				// null.
				if (QrCodeUtil.saveQrCode(content, 800, 800, null, qrImagePath, null, null)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Decoding from the path shows exactly the bytes written to disk; the
							// UI thread does the decode, and no bitmap is kept in a field.
							qrImage.setImageBitmap(BitmapFactory.decodeFile(qrImagePath));
						}
					});
				}
			}
		}).start();
	}
}
