package com.norvizo.watchfield.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.beizi.ad.R;

public class MessageDialog extends Dialog {
    TextView titleView,contentView;
    Button leftButton,rightButton;
    String title,content;
    public MessageDialog(Context context,int theme,String title,String content){
        super(context,theme);
        this.title=title;
        this.content=content;
    }
    public void setRightButton(int visible,String title,android.view.View.OnClickListener click){
        rightButton.setVisibility(visible);
        if(!FormatUtil.isBlank(title)){
            rightButton.setText(title);
        }
        rightButton.setOnClickListener(click);

    }
    public void setLeftButton(int visible,String title,android.view.View.OnClickListener click){
        leftButton.setVisibility(visible);
        if(!FormatUtil.isBlank(title)){
            leftButton.setText(title);
        }
        leftButton.setOnClickListener(click);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        onDetachedFromWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131362283);
        titleView=(TextView)this.findViewById(R.id.title);
        titleView.setText(title);
        contentView=(TextView)this.findViewById(com.kwad.sdk.R.id.content);
        contentView.setText(content);
        leftButton=(Button)this.findViewById(R.id.cancel);
        rightButton=(Button)this.findViewById(R.id.enter);
    }



}
