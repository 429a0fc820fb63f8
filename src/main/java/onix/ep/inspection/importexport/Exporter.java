/*
 * Writes equipment records from the local database into an Equipments.xml file in a given folder,
 * inside one Equipments root element. exportFromSqliteToXml builds the path and calls
 * exportEquipmentsToXml, which reads records page by page and appends each item's own XML. The
 * DbManager current database is closed whether the export finishes or fails.
 */
package onix.ep.inspection.importexport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.utils.IOHelper;

public class Exporter
{
	private static final int DEFAULT_SIZE = 2000;

	public boolean exportFromSqliteToXml(String basePath)
	{
		// The result is false only when the file cannot be created or opened; write and query
		// failures throw instead.
		boolean isSuccess = true;
		isSuccess = isSuccess
				&& exportEquipmentsToXml(basePath + "/"
						+ "Equipments.xml");

		return isSuccess;
	}

	private boolean exportEquipmentsToXml(
			String filePath)
	{
		boolean result = false;
		File file = new File(filePath);
		try
		{
			// An existing file is not an error here, because the stream opened below truncates it.
			file.createNewFile();
		}
		catch (IOException e)
		{
			return result;
		}

		FileOutputStream fos;
		try
		{
			fos = new FileOutputStream(file);
		}
		catch (FileNotFoundException e)
		{
			return result;
		}

		try
		{
			fos.write("<Equipments>\n".getBytes());

			boolean isLoop = true;
			EquipmentDb equipDb = new EquipmentDb();

			// Export in pages of DEFAULT_SIZE until a short page is returned
			int iFrom = 0;
			while (isLoop)
			{
				int iTo = iFrom + DEFAULT_SIZE;
				ArrayList<EquipmentItem> equipments = equipDb.getEquipments(
						iFrom, iTo);
				for (int i = 0; i < equipments.size(); i++)
				{
					fos.write(equipments.get(i).generateXml().getBytes("UTF-8"));
				}

				// If each call returns at most DEFAULT_SIZE rows, 4500 rows are read from 0, 2000
				// and 4000, and the 500-row last page ends the loop.
				if (equipments.size() == 0
						|| (equipments.size() < DEFAULT_SIZE))
				{
					isLoop = false;
				}
				else
				{
					iFrom = iTo;
				}
			}

			fos.write("</Equipments>\n".getBytes());
			fos.flush();
			fos.close();

			result = true;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			IOHelper.closeQuietly(fos);
			// Runs whether or not every page was written.
			DbManager.getInstance().closeCurrentDatabase();
		}
		return result;
	}
}
