/*
 * Converts an HTML report file into a PDF file with iText's XML worker. Callers set the two paths
 * and any optional metadata through the setters, then call exportPdfFile, which reports every
 * failure through the returned MethodResult instead of throwing. Empty metadata values are left
 * out of the document.
 */
package onix.ep.inspection.reports;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

public class PdfReport
{
	private String mHtmlReportFile;
	private String mPdfReportFile;
	private String mCreator;
	private String mTitle;
	private String mAuthor;
	private String mSubject;

	public void setHtmlReportFile(String filePath)
	{
		mHtmlReportFile = filePath;
	}

	public String getHtmlReportFile()
	{
		return mHtmlReportFile;
	}

	public void setPdfReportFile(String filePath)
	{
		mPdfReportFile = filePath;
	}

	public String getPdfReportFile()
	{
		return mPdfReportFile;
	}

	public void setCreator(String creator)
	{
		mCreator = creator;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setAuthor(String author)
	{
		mAuthor = author;
	}

	public void setSubject(String subject)
	{
		mSubject = subject;
	}

	public MethodResult exportPdfFile()
	{
		MethodResult mr = new MethodResult();
		BaseApplication app = BaseApplication.getInstance();
		// Both paths are required; a null or empty path fails with a localized null-object message
		// before any file is touched.
		if (StringHelper.isNullOrEmpty(mHtmlReportFile)
				|| StringHelper.isNullOrEmpty(mPdfReportFile))
		{
			mr.setError(app.getString(R.string._null_object));
		}
		else
		{
			// A missing HTML source fails with a localized no-directory message.
			if (IOHelper.checkPathExist(mHtmlReportFile) == false)
			{
				mr.setError(app.getString(R.string._no_directory));
			}
			else if (mr.success)
			{
				FileOutputStream pdfStream = null;
				try
				{
					Rectangle pageSize = PageSize.LETTER;
					// LETTER page with zero left and right margins and 36-point (half-inch) top
					// and bottom margins.
					Document document = new Document(pageSize, 0, 0, 36, 36);

					if (!StringHelper.isNullOrEmpty(mAuthor))
					{
						document.addAuthor(mAuthor);
					}
					if (!StringHelper.isNullOrEmpty(mTitle))
					{
						document.addTitle(mTitle);
					}
					if (!StringHelper.isNullOrEmpty(mSubject))
					{
						document.addSubject(mSubject);
					}
					if (!StringHelper.isNullOrEmpty(mCreator))
					{
						document.addCreator(mCreator);
					}
					document.addCreationDate();

					// The output stream must exist before PdfWriter is bound to the document, and
					// the document must be opened before any content is parsed into it.
					pdfStream = new FileOutputStream(mPdfReportFile);
					PdfWriter pdfWriter = PdfWriter.getInstance(document, pdfStream);
					document.open();

					// Make relative "content/" references absolute to the HTML file's folder
					int idx = mHtmlReportFile.lastIndexOf("/");
					// For "/sdcard/r/report.html", replaceText is "\"/sdcard/r/content/", so
					// src="content/a.png" becomes src="/sdcard/r/content/a.png". A path with no
					// slash gives idx -1; substring then throws, and the catch below turns that
					// into an error result.
					String replaceText = "\"" + mHtmlReportFile.substring(0, idx) + "/content/";

					String text = IOHelper.readFile(mHtmlReportFile).replace("\"content/", replaceText);

					XMLWorkerHelper worker = XMLWorkerHelper.getInstance();
					worker.parseXHtml(pdfWriter, document, new StringReader(text));
					document.close();
				}
				catch (Throwable e)
				{
					// Any Throwable, including parse errors, becomes the error message; once the
					// output stream exists, it is closed and the partial PDF is deleted.
					mr.setError(e.getLocalizedMessage());
					if (pdfStream != null)
					{
						IOHelper.closeQuietly(pdfStream);
						new File(mPdfReportFile).delete();
					}
				}
			}
		}
		return mr;
	}
}
