/*
 * Carries the people who liked one moment and that moment's comments as two lists, exposed only
 * through getters; either list is null unless populated.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.List;

/**
 * 动态的点赞人和评论
 */
public class CommentAndLikeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 点赞人列表
     */
    private List<LikePersonVo> personList;
    /**
     * 评论列表
     */
    private List<MomentCommentVo> commentList;

    public List<LikePersonVo> getPersonList() {
        return personList;
    }

    public List<MomentCommentVo> getCommentList() {
        return commentList;
    }
}
