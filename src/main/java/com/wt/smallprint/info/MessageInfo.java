package com.wt.smallprint.info;

/** One choice in a row of options: its title and whether it is the chosen one (status 1). */
public class MessageInfo {

    private int status;
    private String title;
    private boolean select;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
