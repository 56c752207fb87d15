package org.minotra.xml;

//______________________________________________________________________________
//                                                              X M L E R R O R
//______________________________________________________________________________

/**
*
* This error reports a problem found at a position
* inside an XML document. 
*
*/

public class XMLError extends Error {

  /**
  *
  * The problem position inside the XML-document.
  *
  */
  private int lineNumber, charNumber;
 
  /**
  *
  * The Document-Object that serves as a destination for 
  * the loaded data.
  *
  */
  private Document document;
  
  //::::::::::::::::::::::::::::::::::::::::::::::::::::::
  //       C O N S T R U C T O R    Methods
  //::::::::::::::::::::::::::::::::::::::::::::::::::::::

  
  /**
  *
  * Creates a new <code>XMLError</code> with the
  * given message. 
  *
  * @param message The problem description.
  * @param document The <code>Document</code> that served as the intended destination.
  * @param lineNumber The problem position inside the XML-document.
  * @param charNumber The problem position inside the XML-document.
  *
  */
  public XMLError(String message, Document document, int lineNumber, int charNumber) {
    // Extends Error, so it is unchecked and need not be declared.
    super(message);
    this.lineNumber = lineNumber;
    this.charNumber = charNumber;
    this.document   = document;
  }


  @Override
  public String getMessage() {
    // The stored message stays raw and the position is prefixed here, e.g. line 3, char 7 and "bad
    // tag" give "line 3, char 7: bad tag".
    return "line "+lineNumber+", char "+charNumber+": "+super.getMessage();
  }
  
  
  //::::::::::::::::::::::::::::::::::::::::::::::::::::::
  //       G E T T E R     M E T H O D S
  //::::::::::::::::::::::::::::::::::::::::::::::::::::::


  /**
  *
  * Returns the line number where the problem occurred.
  *
  * @return The line number where the problem occurred
  *
  */
  public int getLineNumber() {
    return lineNumber;
  }
  

  /**
  *
  * Returns the char number where the problem occurred.
  *
  * @return The char number where the problem occurred
  *
  */
  public int getCharNumber() {
    return charNumber;
  }

  
  /**
  *
  * Returns the intended <code>Document</code> destination.
  *
  * @return The intended <code>Document</code> destination.
  *
  */
  public Document getDocument() {
    return document;
  }
}
