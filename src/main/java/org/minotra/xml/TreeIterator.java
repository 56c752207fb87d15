package org.minotra.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.minotra.filter.Filter;

/**
 *
 * The <code>TreeIterator</code> class loops through a tree structured data. 
 * It walks the tree depth first using the method <code>getContents</code> 
 * of the <code>Content</code> class.
 * Additionally it lets you filter the contents to return.
 * 
 * @see Content 
 * @see Element 
 *  	
 */


//_____________________________________________________________________________
//                                                T R E E I T E R A T O R  -- CLASS
//_____________________________________________________________________________


public class TreeIterator implements Iterator<Content> {
    
  /**
  *
  * The filter that decides which content is returned.
  *
  */
  private Filter filter;
  
  
  /**
  *
  * The last <code>Content</code> given out by &lt;next&gt;.
  *
  */
  private Content current = null;
  
  
  /**
  *
  * A list of open <code>Content</code> items to explore.
  *
  */
  private List<Content> open;
    
  
  // skips rejected items, replacing each with its children
  private void seek () {
    Content node = null;
    
    // Rejected nodes are replaced at the front by their children, so their subtrees are still
    // searched in depth-first order. Needs a non-null filter.
    while (!open.isEmpty() && !filter.accept(node=open.get(0))) {
      open.remove(0);
      open.addAll(0, node.getContents());
    }
  }
  
 
  //------------------------------------------------------
  /**
  *
  * Constructs a new <code>TreeIterator</code> from the given <code>Content</code>.
  *
  * @param node The <code>Content</code> to start with.
  *
  */
  public TreeIterator (Content node) {
    open = new ArrayList<Content>();
    open.add(node);
  }

  
  //------------------------------------------------------
  /**
  *
  * Constructs a new <code>TreeIterator</code> from the given 
  * <code>Content</code>. The first <code>Content</code> can 
  * be excluded using the flag <i>noRoot</i>.
  *
  * @param node The <code>Content</code> to start with.
  * @param noRoot Excludes the root <code>Content</code> list.
  *
  */
  public TreeIterator (Content node, boolean noRoot) {
    // Starts from the children of node, or from node itself when noRoot is false.
    open = new ArrayList<Content>();
    if (noRoot)
      open.addAll(node.getContents());
    else
      open.add(node);
  }

  
  //------------------------------------------------------
  /**
  *
  * Constructs a new <code>TreeIterator</code> from the given <code>Content</code>.
  *
  * @param node The <code>Content</code> to start with.  
  * @param filter The filter to use.
  *
  */
  public TreeIterator (Content node, Filter filter) {
    this.filter = filter;
    open = new ArrayList<Content>();
    open.add(node);
    // Advances to the first accepted node, so hasNext is accurate before the first call to next.
    seek();
  }
  
  
  //------------------------------------------------------
  /**
  *
  * Constructs a new <code>TreeIterator</code> from the given 
  * <code>Content</code>. The root node itself is excludeable
  * via the flag <i>noRoot</i>.
  *
  * @param node The <code>Content</code> to start with.
  * @param noRoot Excludes the root <code>Content</code> list.
  * @param filter The filter to use.  
  *
  */
  public TreeIterator (Content node, Filter filter, boolean noRoot) {
    this.filter = filter;
    open = new ArrayList<Content>();
    if (noRoot)
      open.addAll(node.getContents());
    else
      open.add(node);
    seek();
  }
  
  
  @Override
  public boolean hasNext() {
    // With a filter, seek has already dropped rejected nodes, so a non-empty list means next
    // returns a node.
    return !open.isEmpty();
  }
  
  
  /**
   * Past the end, next returns null instead of throwing NoSuchElementException.
   */
  @Override
  public Content next () {
    
    // definitive end
    if (open.isEmpty())
      return null;
    
    // expand found content
    current = open.remove(0);
    // Children go to the front, giving pre-order traversal; they are queued before remove can
    // detach current, so its subtree is still returned.
    open.addAll(0,current.getContents());
    
    // cut unwanted stuff
    if (filter != null) 
      seek();
    return current;          
  } 
  
  
  @Override
  public void remove() throws IllegalStateException {
    // current is cleared after each removal, so remove works once per call to next.
    if (current == null)
      throw new IllegalStateException();
    
    current.detach();
    current = null;
  }
}
