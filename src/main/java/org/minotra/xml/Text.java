package org.minotra.xml;

//    G E N E R A L    C L A S S
//______________________________________________________________________________

/**

The <code>Text</code> class represents the pure content of the document tree. 
Each <code>Text</code> (can be more than one) belongs to its parent and one tree level below.
This means, each <code>Text</code> is leaf and a child of its parent at the same time.

*/

//______________________________________________________________________________
//                                                 T E X T  -  C L A S S
//______________________________________________________________________________

public class Text extends Content { 

  /**
  *
  *  Stores the information (CDATA). 
  * 
  */
   private String content;


  /**
  *
  *  Stores flag for the existence of non-whitespace data. 
  * 
  */
   private boolean hasInfo;

  /**
  *
  *  Checks if the given string text has non-whitespace characters. 
  *  Returns boolean value in relation to its contents.
  * 
  *  @param    text The characters to be checked.
  *  @return   True, if there are non-whitespace characters, and false otherwise.
  * 
  */
  protected boolean checkInfo(String text) {

    // A null string counts as having no information.
    if (text != null) {
      for (char ch : text.toCharArray())
        if (!Character.isWhitespace(ch))
          return true;
      return false;
    }
    return false;
  }


  //------------------------------------------------------
  /**
  *
  *  Appends the given <code>Text</code> content to this one. <br>
  *  The contents of both are concatenated directly.
  * 
  */

  
  protected void append(Text content) { 
   
    // Appending a Text without content changes nothing. Otherwise the flag is an OR, so
    // whitespace-only text keeps an existing true flag, e.g. "a" + " " stays content.
    if (content.content!=null) {
        if (this.content==null) {
          this.content=content.content;
        } else {
          this.content += content.content;
        }
        hasInfo = hasInfo || content.hasInfo; 
    }
  }


  //------------------------------------------------------
  /**
  *
  *  Creates an empty <code>Text</code> object. 
  * 
  */

  public Text() {

    content=null; hasInfo = false;
  }


  //------------------------------------------------------
  /**
  *
  *  Creates a <code>Text</code> with the given info. 
  * 
  *	 @param text the content to store.
  * 
  */

  public Text(String text) {

    content=text;
    // The flag is computed only here, in setText and in append; changing content anywhere else
    // would leave isContent stale.
    hasInfo=checkInfo(text);
  }


  //------------------------------------------------------
  /**
  *
  *  Clones the contents of this <code>Text</code> into a new object,
  *  without any relation to it's parental <code>Element</code> object.
  * 
  */

  @Override
  public Text clone() {

    return (Text) super.clone();
  }
  
  
  @Override
  public int getType() {
    
      // type code of text nodes
      return TEXT;
  }


  //------------------------------------------------------
  /**
  *
  *  Returns <b>true</b> if this <code>Text</code> has contents. 
  *  <br>
  * 
  *  @see #isLayout
  *
  */

  
  public boolean isContent() {

    return hasInfo;
  }


  //------------------------------------------------------
  /**
  *
  *  Returns <b>true</b> if this <code>Text</code> has no contents,
  *  e.g. layout only. 
  *  <br>
  * 
  *  @see #isContent
  *
  */
    
  
  public boolean isLayout() {

    return !hasInfo;
  }


  //------------------------------------------------------
  /**
  *
  *  Adds a <code>Content</code> type object to this object.
  * 
  *	 @param node The new <code>Content</code> type child of this <code>Element</code> object.
  * 
  */

  @Override
  public Text addContent(Content node) {

    // check and add text to another textNodes
    // a vague else just generates a new text object
    if (node instanceof Text)
      this.append((Text)node);
    else if (node!=null)
      this.append(new Text(node.getText()));

    // Non-Text nodes contribute only their getText() result, and null is ignored; either way this
    // Text is returned for chaining.
    return this;
  }
    
    
  @Override
  public Text addContent(String text) {

    // A null string is appended as nothing, since the new Text has null content.
    this.append(new Text(text));

    return this;
  }


  //------------------------------------------------------
  /**
  *
  *  Returns all data as given by the XML used to compose the document. 
  *  Sorry, its just the information, without whitespace stripping.
  *  <br>
  *  @return The untouched document information.
  * 
  */

  @Override
  public String getText() {

    // Null content is reported as an empty string, so callers never get null.
    return content==null ? "" : content;
  }
  
  //------------------------------------------------------
  /**
  *
  *  Returns the text with whitespace stripped.
  *  <br>
  *  @return The trimmed document information.
  * 
  */

  
  public String getTrimText() {

    return getText().trim();
  }


  //------------------------------------------------------
  /**
  *
  *  Returns the text with whitespace stripped and normalized.
  *  E.g. no leading or tailing whitespace will be returned, 
  *  and every run of whitespace characters will be replaced by a single 
  *  space character.
  *  <br>
  *  @return The trimmed document information
  * 
  */

  
  public String getNormalText() {

    // Whitespace runs collapse to one space, emitted only between two non-whitespace characters:
    // e.g. "  a \n b  " becomes "a b".
    StringBuilder buffer = new StringBuilder();
    boolean separate = false;
    boolean clean = false;
    for (char ch : getText().toCharArray()) {
      if (Character.isWhitespace(ch))
        separate=true;
      else {
        // clean stays false until the first kept character, so leading whitespace adds no space;
        // trailing whitespace only sets separate and is dropped.
        if (separate && clean)
          buffer.append(' ');
        buffer.append(ch);
        separate=false;
        clean=true;
      }
    }
    return buffer.toString();
  }

  
  //------------------------------------------------------
  /**
  *
  *  Sets the content of this object.
  * 
  *	 @param text The content to set.
  * 
  *  @return This object
  *
  */

  
  public Text setText(String text) {

    content=text;
    hasInfo=checkInfo(text);

    return this;
  }

}
