/*
 * Step that jumps from any context node to its document, keeping it only if the filter, always
 * anded with the Content.DOCUMENT node filter, accepts it.
 */
package org.minotra.xpath;

import java.util.Collections;
import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;
import org.minotra.xml.Content;

public class DocumentRule extends XPathRule
{
	public DocumentRule()
	{
		super(new NodeFilter(Content.DOCUMENT));
	}

	public DocumentRule(Filter filter)
	{
		super(filter.and(new NodeFilter(Content.DOCUMENT)));
	}

	@Override
	public List<Content> apply(Content context)
	{
		// Every context node maps to its document, so three input nodes from one document give
		// that document three times.
		Content document = context.getDocument();

		if( restrict.accept(document) )
			result = Collections.singletonList(document);
		else result = Collections.emptyList();

		return getResult();
	}
}
