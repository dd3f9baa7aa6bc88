/*
 * Provides a debug screen for editing the service addresses, the VPN settings and a configuration
 * number, kept in the private "DebugInfo" preferences file. On creation it binds the fields and,
 * if earlier values were saved, fills them from that file. The link button parses the two numeric
 * fields first, then copies every field into the static Api settings, saves each one as text under
 * its own key, and opens IndexActivity. The clear button empties both the preferences file and the
 * fields.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class A_DebugActivity extends BaseActivity{

	EditText edtCONFIGZWTCODE,edtINDEXCONFIG,edtSTRURL,edtLOGIN,edtPHONEBOOK,edtPHONEBOOKDETAIL,edtUPLOADFILE,edtALLPHONEBOOKTITLE,edtPHONEBOOKTITLE;
	Button btnLink,btnClear;
	
	
	SharedPreferences sf=null;
	SharedPreferences.Editor editor=null;
	
	 EditText edtVpn , edtProt , edtVpnUserName, edtVpnPWD;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_a_debug);
		
		sf=this.getSharedPreferences("DebugInfo", MODE_PRIVATE);
		editor=sf.edit();
		
		// init has to run before setEdtValue, because setEdtValue writes into the EditText fields
		// that init binds.
		init();
		
		// Only INDEXCONFIG is checked: a successful link saves all keys at once (empty text
		// included), and clear removes them all, so this one key stands for the whole set.
		if(sf.contains("INDEXCONFIG")){
			setEdtValue();
		}
		
	}
	
	private void init(){
		
		//Vpn
		edtVpn=(EditText)findViewById(R.id.edtVpn);
		edtProt=(EditText)findViewById(R.id.edtProt);
		edtVpnUserName=(EditText)findViewById(R.id.edtVpnUserName);
		edtVpnPWD=(EditText)findViewById(R.id.edtVpnPWD);
		
		edtCONFIGZWTCODE=(EditText)findViewById(R.id.edtCONFIGZWTCODE);
		edtSTRURL=(EditText)findViewById(R.id.edtSTRURL);
		edtINDEXCONFIG=(EditText)findViewById(R.id.edtINDEXCONFIG);
		edtLOGIN=(EditText)findViewById(R.id.edtLOGIN);
		edtPHONEBOOK=(EditText)findViewById(R.id.edtPHONEBOOK);
		edtPHONEBOOKDETAIL=(EditText)findViewById(R.id.edtPHONEBOOKDETAIL);
		edtUPLOADFILE=(EditText)findViewById(R.id.edtUPLOADFILE);
		edtALLPHONEBOOKTITLE=(EditText)findViewById(R.id.edtALLPHONEBOOKTITLE);
		edtPHONEBOOKTITLE=(EditText)findViewById(R.id.edtPHONEBOOKTITLE);
		
		btnLink=(Button)findViewById(R.id.btnLink);
		// Both buttons send their clicks to this activity's onClick, which tells them apart by
		// view id.
		btnLink.setOnClickListener(this);
		
		btnClear=(Button)findViewById(R.id.btnClear);
		btnClear.setOnClickListener(this);
		
	}
	
	private  void saveDebugInfo(String pcode,String purl){
		// commit writes each key to storage synchronously, so a link click makes thirteen separate
		// writes; the boolean result is ignored.
		editor.putString(pcode, purl).commit();
	}
	
	private  String getDebugInfo(String pcode){
		// A key that was never saved reads back as an empty string.
		return sf.getString(pcode, "");
	}
	
	private  void setEdtValue(){
		edtCONFIGZWTCODE.setText(getDebugInfo("CONFIGZWTCODE"));
		edtINDEXCONFIG.setText(getDebugInfo("INDEXCONFIG"));
		// The main address field is stored under "INDEX", the same name as the Api field it sets.
		edtSTRURL.setText(getDebugInfo("INDEX"));
		edtLOGIN.setText(getDebugInfo("LOGIN"));
		edtPHONEBOOK.setText(getDebugInfo("PHONEBOOK"));
		edtPHONEBOOKDETAIL.setText(getDebugInfo("PHONEBOOKDETAIL"));
		edtUPLOADFILE.setText(getDebugInfo("UPLOADFILE"));
		edtALLPHONEBOOKTITLE.setText(getDebugInfo("ALLPHONEBOOKTITLE"));
		edtPHONEBOOKTITLE.setText(getDebugInfo("PHONEBOOKTITLE"));
		edtVpn.setText(getDebugInfo("VPN_IP"));
		edtProt.setText(getDebugInfo("VPN_PORT"));
		edtVpnUserName.setText(getDebugInfo("USER"));
		edtVpnPWD.setText(getDebugInfo("PASSWD"));
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		super.onClick(v);
		if(v.getId()==R.id.btnLink){
			// 编号和端口先解析：空或非数字时提示，不改也不保存任何设置
			int zwtCode,port;
			try{
				zwtCode=Integer.valueOf(edtCONFIGZWTCODE.getText().toString());
				port=Integer.valueOf(edtProt.getText().toString());
			}catch(NumberFormatException e){
				toast("配置编号和VPN端口须为数字");
				// The early return still closes the trace begun by onClickEventEnter, so each
				// enter stays paired with an exit.
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Api.CONFIGZWTCODE=zwtCode;
			Api.INDEXCONFIG=edtINDEXCONFIG.getText().toString();
			Api.INDEX=edtSTRURL.getText().toString();
			Api.LOGIN=edtLOGIN.getText().toString();
			Api.PHONEBOOK=edtPHONEBOOK.getText().toString();
			Api.PHONEBOOKDETAIL=edtPHONEBOOKDETAIL.getText().toString();
			Api.UPLOADFILE=edtUPLOADFILE.getText().toString();
			Api.ALLPHONEBOOKTITLE=edtALLPHONEBOOKTITLE.getText().toString();
			Api.PHONEBOOKTITLE=edtPHONEBOOKTITLE.getText().toString();
			Api.VPN_IP=edtVpn.getText().toString();
			Api.VPN_PORT=port;
			Api.USER=edtVpnUserName.getText().toString();
			Api.PASSWD=edtVpnPWD.getText().toString();
			// The configuration code is always set to this fixed value and never comes from a
			// field; with it, the 10002/10015 branch in AddressBookActivity.getdata is not taken.
			Api.CONFIGCODE=100000000;
			
			//保存
			saveDebugInfo("CONFIGZWTCODE", edtCONFIGZWTCODE.getText().toString());
			saveDebugInfo("INDEXCONFIG", edtINDEXCONFIG.getText().toString());
			saveDebugInfo("INDEX", edtSTRURL.getText().toString());
			saveDebugInfo("LOGIN", edtLOGIN.getText().toString());
			saveDebugInfo("PHONEBOOK", edtPHONEBOOK.getText().toString());
			saveDebugInfo("PHONEBOOKDETAIL", edtPHONEBOOKDETAIL.getText().toString());
			saveDebugInfo("UPLOADFILE", edtUPLOADFILE.getText().toString());
			saveDebugInfo("ALLPHONEBOOKTITLE", edtALLPHONEBOOKTITLE.getText().toString());
			saveDebugInfo("PHONEBOOKTITLE", edtPHONEBOOKTITLE.getText().toString());
			saveDebugInfo("VPN_IP", edtVpn.getText().toString());
			saveDebugInfo("VPN_PORT", edtProt.getText().toString());
			saveDebugInfo("USER", edtVpnUserName.getText().toString());
			saveDebugInfo("PASSWD", edtVpnPWD.getText().toString());
			
			// IndexActivity starts only after Api and the preferences hold the new values.
			startActivity(new Intent(this, IndexActivity.class));
			
		}else if(v.getId()==R.id.btnClear){
			// Clear touches only the preferences and the fields; the static Api values set by the
			// last link click stay in effect.
			editor.clear().commit();
			
			edtCONFIGZWTCODE.setText("");
			edtINDEXCONFIG.setText("");
			edtSTRURL.setText("");
			edtLOGIN.setText("");
			edtPHONEBOOK.setText("");
			edtPHONEBOOKDETAIL.setText("");
			edtUPLOADFILE.setText("");
			edtALLPHONEBOOKTITLE.setText("");
			edtPHONEBOOKTITLE.setText("");
			edtVpn.setText("");
			edtProt.setText("");
			edtVpnUserName.setText("");
			edtVpnPWD.setText("");
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
}
