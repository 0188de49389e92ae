package com.obrinix.obriNix.model;

/**
 * One cell of the vote grids. vote is the percent as text (it must parse as a float) and voters is
 * HTML text.
 */
public class GridAnalyticObject {

    private String image;
    private String vote;
    private String voters;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getVoters() {
        return voters;
    }

    public void setVoters(String voters) {
        this.voters = voters;
    }
}
