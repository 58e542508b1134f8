/*
 * Shows a grid of preference checkboxes and lets the user either submit the choices or skip
 * straight to the home screen. The grid adapter reads and writes the shared mSurveyList directly.
 * Each checkbox toggle stores the new state in its entry and re-runs checkIfCanCreateRadio, which
 * enables the create button only while at least one entry is checked. Either button marks the
 * guide as done and ends in launchHomeActivity, which opens HomeActivity and finishes this page.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.model.SurveyEntry;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.DataUtil;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.SurveyDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 选择用户喜好信息的引导页面
 */
public class SurveyActivity extends Activity implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(SurveyActivity.class);

    private static final String TAG = SurveyActivity.class.getSimpleName();

    private GridView mSurveyGv;
    private SurveyGvAdapter mSurveyAdapter;
    private Button mCreateRadioBtn, mPlayingRandomBtn;//根据喜好生成私人FM按钮、播放随手听按钮

    //显示喜好的列表
    private List<SurveyEntry> mSurveyList = new ArrayList<SurveyEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        // initView must run before initSurveyData, because initSurveyData calls
        // notifyDataSetChanged on the adapter that initView creates.
        initView();
        initSurveyData();
        reportEnterPageEvent();

        KaolaActivityManager.getInstance().addActivity(this);
    }

    /**
     * 初始化View,设置监听器
     */
    private void initView() {
        //生成电台按钮，刚开始设置为不可用
        mCreateRadioBtn = (Button) findViewById(R.id.btn_launch_radio);
        // It also starts with no click listener; only checkIfCanCreateRadio attaches one, and
        // enables the button, once an entry is checked.
        mCreateRadioBtn.setEnabled(false);
        mPlayingRandomBtn = (Button) findViewById(R.id.btn_listen_random);

        mSurveyGv = (GridView) findViewById(R.id.gridview_survey);
        mSurveyAdapter = new SurveyGvAdapter();
        mSurveyGv.setAdapter(mSurveyAdapter);

        // Only the random-listen button gets its listener here; the create button's listener is
        // managed by checkIfCanCreateRadio.
        mPlayingRandomBtn.setOnClickListener(this);
    }

    private void initSurveyData() {
        List<SurveyEntry> surveyEntryList = new ArrayList<SurveyEntry>();
        // The adapter shows whatever mSurveyList holds, so the defaults are appended to that list
        // and the grid is told to redraw.
        surveyEntryList.addAll(SurveyEntry.getDefaultSurveyEntryList(this));
        mSurveyList.addAll(surveyEntryList);
        mSurveyAdapter.notifyDataSetChanged();
    }

    private void reportEnterPageEvent() {
        StatisticsManager.getInstance(getApplicationContext()).sendEventWithCode(getApplicationContext(), "200000");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics SDK can track time spent
        // on this page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        SurveyDataUtil.cancelRequest(getApplicationContext());
        //解除页面背景资源占用
        findViewById(R.id.layout_survey).setBackgroundResource(0);
        // Matches the addActivity call in onCreate so the activity manager stops holding this
        // page.
        KaolaActivityManager.getInstance().removeActivity(this);
    }

    /**
     * 检查是否可以根据用户所选偏好生成FM,确定创建私人FM按钮状态
     */
    private void checkIfCanCreateRadio() {
        // Resets to disabled with no listener, then re-enables on the first checked entry. For
        // example, entries [unchecked, checked, unchecked] stop the loop at index 1 with the
        // button active, while all-unchecked entries leave it inert.
        mCreateRadioBtn.setOnClickListener(null);
        mCreateRadioBtn.setEnabled(false);
        for(SurveyEntry se : mSurveyList){
            if (se.isChecked()) {
                mCreateRadioBtn.setOnClickListener(this);
                mCreateRadioBtn.setEnabled(true);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_launch_radio: {
                //标记已经完成引导
                DataUtil.saveUserGuided(getApplicationContext());
                //保存选择结果到本地
                SurveyDataUtil.saveSurvey(this, mSurveyList);
                //将结果提交到服务端
                JsonResultCallback jrc = new JsonResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        logger.info("postSurvey onResult {}", result);
                        launchHomeActivity();
                    }

                    @Override
                    public void onError(int errorCode) {
                        logger.warn("postSurvey error: {}", errorCode);
                        launchHomeActivity();
                    }
                };
                // Both callbacks go home whatever the server answers, so a failed post never keeps
                // the user here; the guide flag and the local copy are already saved by this
                // point.
                if(NetworkUtil.isNetworkAvailable(getApplication())) {
                    SurveyDataUtil.commitSurvey(this, mSurveyList, jrc);
                }else{
                    //无网络时直接跳到首页
                    launchHomeActivity();
                }
                // finish() inside launchHomeActivity does not return from this method, so this
                // event is still sent after the home page has been started.
                StatisticsManager.getInstance(this).sendEventWithPage("300001", "200000");
                break;
            }
            case R.id.btn_listen_random: {
                DataUtil.saveUserGuided(getApplicationContext());//标记已经完成引导
                launchHomeActivity();
                StatisticsManager.getInstance(this).sendEventWithPage("300002", "200000");
                break;
            }
        }
    }

    private void launchHomeActivity() {
        // finish is reached only if startActivity succeeds; if anything throws, the error is
        // logged and the survey page stays open.
        try {
            Intent intent = new Intent(SurveyActivity.this, HomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.alpha_in_500, R.anim.alpha_out_500);
            finish();
        } catch (Throwable e) {
            logger.error("Start HomeActivity error : {}", e);
        }
    }

    /**
     * Binds one checkbox per entry of mSurveyList, using the entry's icon as the background and
     * keeping the checkbox and the entry's checked state in step in both directions.
     */
    private class SurveyGvAdapter extends BaseAdapter {

        //选中的偏好的位置
        public int mSelectedPostion = 0;

        private LayoutInflater mInflater;

        public SurveyGvAdapter() {
            mInflater = LayoutInflater.from(SurveyActivity.this);
        }

        @Override
        public int getCount() {
            return mSurveyList.size();
        }

        @Override
        public Object getItem(int i) {
            return mSurveyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows carry their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_survey, null);
                holder = new ViewHolder();
                holder.mSurveyCb = (CheckBox) convertView.findViewById(R.id.checkbox_survey_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Declared final so the listener below captures this position's entry; a toggle writes
            // into that entry, which onClick later saves and submits.
            final SurveyEntry surveyEntry = mSurveyList.get(i);
            holder.mSurveyCb.setBackgroundResource(surveyEntry.getIcon());
            //复用的View上还挂着上一个条目的监听器，先解除，避免setChecked改动旧条目
            holder.mSurveyCb.setOnCheckedChangeListener(null);
            holder.mSurveyCb.setChecked(surveyEntry.isChecked());
            holder.mSurveyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    surveyEntry.setChecked(b);
                    checkIfCanCreateRadio();
                }
            });

            return convertView;
        }


        public class ViewHolder {
            CheckBox mSurveyCb;
        }
    }

}
