/*
 * A modal dialog that collects a name, an ID number and a card type, then hands them to a
 * CertificationTask. The card types come from the constructor, and the first one is selected by
 * default; the expand icon toggles a list of the others when more than one type exists. The
 * isCancelable flag decides whether the close button appears and what the back key reports to the
 * listener. Commit checks that both fields are non-empty, starts the task and dismisses, so the
 * outcome reaches the caller only through the listener.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.sdk.bean.CardType;
import com.solnevio.sdk.listener.CertificationListener;
import com.solnevio.sdk.task.CertificationTask;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;
import com.solnevio.sdk.widget.MyListView;

import java.util.ArrayList;

public class CertificationDialog extends BaseDialog {
	
	private CertificationListener mListener;
	private EditText  mEtName;
	private EditText mEtId;
	private Button mCommit;
	private ImageButton mClose;
	
	private boolean isCancelable;
	
	private TextView mTxType;
	private ImageView mImExpend;
	private String mType;
	private MyListView mTypeList;
	private ArrayList<CardType> mTypeDatas;
	
	/**
	 * typeDatas must hold at least one entry, because init reads element 0 before its null check,
	 * so a null or empty list throws here.
	 */
	public CertificationDialog(Context context,boolean isCancelable,ArrayList<CardType> typeDatas, CertificationListener listener) {
		super(context);
		this.isCancelable=isCancelable;
		this.mTypeDatas=typeDatas;
		this.mListener=listener;
		setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_certification"));
		init();
	}
	
	private void init(){
		mClose = (ImageButton) findViewById(ResourceUtils.getId(mContext, "pj_dialog_certificate_close"));
		mTxType=(TextView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_certificate_type"));
		mEtName = (EditText) findViewById(ResourceUtils.getId(
				mContext, "pj_dialog_certificate_name"));
		mEtId = (EditText) findViewById(ResourceUtils.getId(
				mContext, "pj_dialog_certificate_id"));
		
		mCommit = (Button) findViewById(ResourceUtils.getId(
				mContext, "pj_dialog_certificate_commit"));
		mImExpend=(ImageView) findViewById(ResourceUtils.getId(
				mContext, "pj_dialog_certificate_expand"));
		mTypeList=(MyListView) findViewById(ResourceUtils.getId(
				mContext, "pj_dialog_certificate_list"));
		// mType holds the bcId of the current selection, and that bcId is the value sent on
		// commit.
		mTxType.setText(mTypeDatas.get(0).name);
		mType=mTypeDatas.get(0).bcId;
		// A touch outside never closes the dialog, and setCancelable only governs the default back
		// handling, which the key listener below overrides.
		setCanceledOnTouchOutside(false);
		setCancelable(isCancelable);
		if(isCancelable){
			mClose.setVisibility(View.VISIBLE);
			mClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null) {
						mListener.onSuccess();
					}
				}
			});
		}else{
			mClose.setVisibility(View.INVISIBLE);
		}
		
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Back always dismisses, even when setCancelable(false) blocks the default
				// behaviour. A cancelable dialog reports success, and any other shows a toast and
				// reports failure with an empty message.
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					if(isCancelable){
						if (mListener != null) {
							mListener.onSuccess();
						}
					}else{
						Utils.showToast("必须实名认证后才能进入游戏");
						if (mListener != null) {
							mListener.onFail("");
						}
					}
					
					dismiss();
				}

				// Returning false leaves the key event to normal dialog handling.
				return false;
			}

		});
		// With only one type, the list gets no adapter and the arrow stays hidden, so the type
		// cannot be changed.
		if(mTypeDatas!=null&&mTypeDatas.size()>1){
			mImExpend.setVisibility(View.VISIBLE);
			mImExpend.setOnClickListener(mExpendListener);
			mTypeList.setAdapter(new TypeAdapter());
			mTypeList.setOnItemClickListener(mItemClickListener);
		}else{
			mImExpend.setVisibility(View.INVISIBLE);
		}
		mCommit.setOnClickListener(mCommitListener);

	}
	
	private View.OnClickListener mExpendListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hiding the list shows the expand icon, and showing it switches to the collapse icon.
			if(mTypeList.getVisibility()==View.VISIBLE){
				mTypeList.setVisibility(View.GONE);
				mImExpend.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
			}else{
				mImExpend.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_collapse_large_holo_light"));
				mTypeList.setVisibility(View.VISIBLE);
			}
			
		}
	};
	
	private View.OnClickListener mCommitListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Input is trimmed, so whitespace-only entries are rejected as empty.
			String name=mEtName.getText().toString().trim();
			String id=mEtId.getText().toString().trim();
			if("".equals(name)){
				Utils.showToast("请输入正确的姓名");
				return;
			}
			if("".equals(id)){
				Utils.showToast("请输入证件号码");
				return;
			}
			// The task receives this dialog alongside the listener. The dialog is dismissed right
			// after start, without waiting for a result.
			CertificationTask task=new CertificationTask(mType, name, id, mListener, CertificationDialog.this);
			task.start();
			dismiss();
		}
	};
	
	class TypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Rows map one-to-one onto mTypeDatas, and getItemId is simply the position.
			return mTypeDatas.size();
		}

		@Override
		public CardType getItem(int position) {
			return mTypeDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CardType cardType=mTypeDatas.get(position);
			// A new row is inflated on every call, with convertView ignored; the layout's root
			// must be a TextView or the cast fails.
			TextView txName=(TextView)getLayoutInflater()
			.inflate(ResourceUtils.getLayoutId(mContext, "pj_adapter_account_choose_item"), null);
			txName.setText(cardType.name);
			return txName;
		}
	
	}
	
	private AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A selection updates the label and mType, then collapses the list into the same state
			// the toggle produces.
			mTxType.setText(mTypeDatas.get(position).name);
			mType=mTypeDatas.get(position).bcId;
			mTypeList.setVisibility(View.GONE);
			mImExpend.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
		}

	}; 

}
