/*
 * Adds a name, page, id, email text and guideline id to a numbered position.
 */
package com.brimemex.utility.utils.toclib;

public class Node extends NumberedNode{
	
	private String Id;
	private String NameTree;
    private String HtmlPage;
    private String NumTree;
    private String EmailContent;
    private String guidelineId;
    
    /**
     * The tree string is both parsed into the numbering and kept as NumTree; setNumTree later
     * changes only the string, not the parsed levels.
     */
    public Node(String tree, String name, String page, String id, String emailContent, String guidelineId){
    	super(tree);
    	NumTree=tree;
    	NameTree=name;
    	HtmlPage=page;
    	Id = id;
    	// A null or empty email text leaves EmailContent null, so the constructor never stores an
    	// empty string.
    	if (emailContent!=null&&emailContent.length()>0)
    		EmailContent=emailContent;
        this.guidelineId = guidelineId;
    }
    
    public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getNameTree() {
		return NameTree;
	}

	public void setNameTree(String nameTree) {
		NameTree = nameTree;
	}

	public String getHtmlPage() {
		return HtmlPage;
	}

	public void setHtmlPage(String htmlPage) {
		HtmlPage = htmlPage;
	}

	public String getNumTree() {
		return NumTree;
	}

	public void setNumTree(String numTree) {
		NumTree = numTree;
	}

	public String getEmailContent() {
		return EmailContent;
	}

	public void setEmailContent(String emailContent) {
		EmailContent = emailContent;
	}

    public String getGuidelineId() {
        return guidelineId;
    }

    public void setGuidelineId(String guidelineId) {
        this.guidelineId = guidelineId;
    }
}
