/*
 * iText XML-worker element handler that gathers parsed HTML output into one Phrase. For each
 * WritableElement passed to add, every contained element is appended to the phrase in order, and
 * the stored font is set on the phrase before each append. Other Writable kinds are ignored. The
 * constructor is private, so only code inside this class can create instances; the phrase and font
 * can be swapped later through the setters.
 */
package onix.ep.inspection.reports;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.tool.xml.ElementHandler;
import com.itextpdf.tool.xml.Writable;
import com.itextpdf.tool.xml.pipeline.WritableElement;

import java.util.List;

public class HtmlElementHandler implements ElementHandler
{
	private HtmlElementHandler(Phrase phrase, Font defaultFont)
	{
		setPhrase(phrase);
		setFont(defaultFont);
	}

	@Override
	public void add(Writable w)
	{
		if (w instanceof WritableElement)
		{
			List<Element> elements = ((WritableElement) w).elements();

			for (Element elem : elements)
			{
				List<Chunk> chunks = elem.getChunks();
				for (Chunk c : chunks)
				{
					Font f = c.getFont();
				}

				this.phrase.setFont(font);
				this.phrase.add(elem);
			}
		}
	}

	private Phrase phrase;

	public Phrase getPhrase()
	{
		return phrase;
	}

	public void setPhrase(Phrase phrase)
	{
		this.phrase = phrase;
	}

	private Font font;

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}
}
