/*
 * Holds the parts of an email tied to a content node: a file path, subject, body, and the
 * recipient and copy address lists.
 */
package com.obvetix.catchme.catchme_common.content_view;

public class EmailContentDataNode {

    /**
     * Package-private, so classes in this package can read the fields without the getters.
     */
    String filePath;
    String subjectText;
    String bodyText;
    String[] toEmailId;
    String[] ccEmailId;

    /**
     * A null argument leaves its field at the default null; arrays are stored by reference, not
     * copied, so later changes by the caller show through.
     */
    public EmailContentDataNode(String filePath, String subjectText, String bodyText, String[] toEmailId, String[] ccEmailId) {
        if(filePath!=null)
            this.filePath = filePath;
        if(subjectText!=null)
            this.subjectText = subjectText;
        if(bodyText!=null)
            this.bodyText = bodyText;
        if(toEmailId!=null)
            this.toEmailId = toEmailId;
        if(ccEmailId!=null)
            this.ccEmailId = ccEmailId;

    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSubjectText() {
        return subjectText;
    }

    public void setSubjectText(String subjectText) {
        this.subjectText = subjectText;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String[] gettoEmailId() {
        return toEmailId;
    }

    public void settoEmailId(String[] toEmailId) {
        this.toEmailId = toEmailId;
    }

    public String[] getccEmailId() {
        return ccEmailId;
    }

    public void setccEmailId(String[] ccEmailId) {
        this.ccEmailId = ccEmailId;
    }

}
