/*
 * Shows the student record found by the check screen and passes success back up the chain. The
 * record comes in the "Students" extra, and the name is taken from the shared resident record. The
 * next button opens PerfectStudentsInfoActivity with request 99. When that screen returns
 * RESULT_OK, this one also returns RESULT_OK and finishes.
 */
package com.norvizo.watchfield.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.edu.StudentOutputVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;

public class StudentsInfoActivity extends BaseActivity implements OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private Button submitButton;
    //姓名
    private TextView nameView;
    //学校
    private TextView schoolView;
    //学院
    private TextView instituteView;
    //专业
    private TextView majorView;
    //年级
    private TextView gradeView;
    /**
     * Read from the "Students" extra in onCreate before initStudentViews, which uses it without a
     * null check, so the extra must be present.
     */
    private StudentOutputVo student;


    private void initStudentViews() {
        //返回按钮
        backButton = (ImageView) findViewCompat(R.id.back_btn);
        backButton.setOnClickListener(this);
        //标题
        titleView = (TextView) findViewCompat(R.id.middle_title);
        titleView.setText("学生信息");
        //确定
        submitButton = (Button) findViewCompat(R.id.next_btn);
        submitButton.setOnClickListener(this);


        //姓名
        nameView = (TextView) findViewCompat(R.id.name_text);
        // The name comes from the shared resident record cached by the check screen, not from the
        // student record.
        nameView.setText(App.getInstance().getHelper().getResidentInfo().getName());
        //学校
        schoolView = (TextView) findViewCompat(R.id.school_text);
        // A null field leaves the layout's own text in that view, and the same holds for
        // institute, major and grade.
        if (student.getSchool() != null) {
            schoolView.setText(student.getSchool());
        }
        //学院
        instituteView = (TextView) findViewCompat(R.id.institute_text);
        if (student.getInstitute() != null) {
            instituteView.setText(student.getInstitute());
        }
        //专业
        majorView = (TextView) findViewCompat(R.id.major_text);
        if (student.getMajor() != null) {
            majorView.setText(student.getMajor());
        }
        //年级
        gradeView = (TextView) findViewCompat(R.id.grade_text);
        if (student.getGrade() != null) {
            // Appending to an empty string turns the grade into text for display.
            gradeView.setText(student.getGrade() + "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 99 succeeding ends this screen. It returns RESULT_OK, so the check screen
        // that opened this one finishes in turn.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_btn) {
            Intent intent = new Intent(StudentsInfoActivity.this, PerfectStudentsInfoActivity.class);
            startActivityForResult(intent, 99);
        }
        else if (id == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_students_info);
        student = (StudentOutputVo) getIntent().getSerializableExtra("Students");
        initStudentViews();
    }

}
