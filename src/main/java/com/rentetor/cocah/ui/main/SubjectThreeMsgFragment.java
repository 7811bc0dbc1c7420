/*
 * Reuses SubjectTwoMsgFragment for subject three: it registers under its own tag, accepts only
 * messages with what 3, and reads the subject-three list from the index data.
 */
package com.rentetor.cocah.ui.main;

import com.rentetor.cocah.model.dto.IndexDto;
import com.rentetor.cocah.model.dto.OrderListDto;

import java.util.List;

/**
 * 首页科目三当日学员：首页数据（what 3）发到"SUBJECTTHREE_TAG"
 */
public class SubjectThreeMsgFragment extends SubjectTwoMsgFragment {

    public SubjectThreeMsgFragment() {
        super("SUBJECTTHREE_TAG", 3);
    }

    @Override
    protected List<OrderListDto> getSubjectList(IndexDto indexDto) {
        return indexDto.getSubjectthree();
    }
}
