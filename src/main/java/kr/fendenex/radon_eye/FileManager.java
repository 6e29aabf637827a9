/*
 * Reads and writes tab-separated radon log text files and lists saved ones. LogFile_Write emits a
 * header of label-tab-value lines (MODEL NAME:, S/N:, Unit:, Time step:, Data No :) followed by
 * numbered rows such as "3)\t1.25". LogFile_Info_Read picks the header values back out and
 * LogFile_Read returns the row values, both reading through the ContentResolver.
 * LogFile_List_Check returns false in the case where LogFile_List would throw because the folder
 * cannot be listed. Both listing methods store the folder in the file field, which LogFile_Write
 * returns.
 */
package kr.fendenex.radon_eye;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class FileManager extends AppCompatActivity {
    private boolean flag = false;
    int number = 0;

    File file     = null;
    FileOutputStream os = null;
    InputStream      is = null;

    public float[] LogFile_Read(Context context,String FileName,Uri path)
    {
        // A length-1 array of 0 is returned when the URI cannot be opened or no "Data No :" line
        // is found.
        float[] RetFloat = new float[1];
        int dataStarted=0;
        int cnt=0;
        String line;
        InputStream stream;
        ContentResolver resolver = context.getContentResolver();
        try{
            stream = resolver.openInputStream(path);
        }catch(FileNotFoundException e){
            e.printStackTrace();
            return RetFloat;
        }

        // try-with-resources closes the reader and, with it, the stream opened above; bytes are
        // decoded with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {

            while((line = reader.readLine())!=null){
                // First pass skips lines until the count line, whose second column sizes the
                // result: "Data No :\t24" gives 24 slots. A non-numeric count throws
                // NumberFormatException, which is not caught here.
                if(line.split("\t")[0].equals("Data No :")){
                    RetFloat = new float[Integer.parseInt(line.split("\t")[1])];
                    break;
                }
            }
            while((line = reader.readLine())!=null) {
                String[] cols = line.split("\t");
                // Rows are taken from the "1)" line onward, each second column filling the next
                // slot, so "3)\t1.25" puts 1.25 at index 2. The file must hold no more rows than
                // the declared count.
                if(cols[0].equals("1)"))
                    dataStarted=1;
                if(dataStarted==1) {
                    RetFloat[cnt] = Float.parseFloat(cols[1]);
                    cnt++;
                }
            }
            return RetFloat;
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        return RetFloat;
    }
    public String[] LogFile_Info_Read(Context context,String FileName,Uri path) {
        // Slots 0 to 4 receive model name, serial, time step, count and unit; slot 5 is never
        // assigned and keeps its initial value.
        String [] RetStr = new String[6];
        String line;

        for(int i=0; i<6; i++)
            RetStr[i] = "";


        ContentResolver resolver = context.getContentResolver();
        InputStream stream = null;

        try{
            stream = resolver.openInputStream(path);
        }catch(FileNotFoundException e){
            e.printStackTrace();
            return RetStr;
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            while((line = reader.readLine())!=null){
                // Matches the exact label text LogFile_Write emits; a matched label line must
                // carry a tab and a value, or cols[1] throws.
                String[] cols = line.split("\t");
                if(cols[0].equals("MODEL NAME:"))
                    RetStr[0] = cols[1];
                else if(cols[0].equals("S/N:"))
                    RetStr[1] = cols[1];
                else if(cols[0].equals("Time step:"))
                    RetStr[2] = cols[1];
                else if(cols[0].equals("Data No :"))
                    RetStr[3] = cols[1];
                else if(cols[0].equals("Unit:"))
                    RetStr[4] = cols[1];
            }
            return RetStr;
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        return RetStr;
    }



    /**
     * selectUnit is the unit of the values passed in and unitValue the unit written to the file (0
     * pCi/l, otherwise Bq/m3); value must hold at least RecCnt entries.
     */
    public File LogFile_Write(ParcelFileDescriptor pdf, Context context, String Model_Name, String FTS_ver, String SN, int unitValue, int RecCnt, float[] value, int selectUnit){//selectUnit == 0 : pCi/l, 1 : Bq/m3
        flag = true;
        number = 0;
        try (FileOutputStream out = new FileOutputStream(pdf.getFileDescriptor())) {
            out.write("FENDENEX RADON DATA FILE\n".getBytes());
            out.write(String.format("MODEL NAME:\t%s\n",Model_Name).getBytes());
            out.write(String.format("S/N:\t%s\n",SN).getBytes());
            if(unitValue == 0)
                out.write("Unit:\tpCi/l\n".getBytes());
            else
                out.write("Unit:\tBq/m3\n".getBytes());

            out.write("Time step:\t1hour\n".getBytes());
            out.write(String.format("Data No :\t%d\n",RecCnt).getBytes());
            for(int i =0; i<RecCnt; i++){
                // Locale.US keeps '.' as the decimal separator, which LogFile_Read's
                // Float.parseFloat needs to read rows back.
                if(selectUnit == 0) {//pCi/l
                    if (unitValue == 0)
                        out.write(String.format(Locale.US, "%d)\t%3.2f\n", i + 1, value[i]).getBytes());
                    else {//Bq/m3
                        // pCi/l to Bq/m3 multiplies by 37 and floors, so 1.5 pCi/l gives 55.5,
                        // written as 55.
                        out.write(String.format(Locale.US, "%d)\t%3.0f\n", i + 1, (float)Math.floor(value[i]*37.0f)).getBytes());
                    }
                }
                else{//Bq/m3
                    // Bq/m3 to pCi/l divides by 37, so 74 is written as 2.00. Bq/m3 kept as Bq/m3
                    // is rounded by %3.0f, so 55.6 becomes 56.
                    if (unitValue == 0)//pCi/l
                        out.write(String.format(Locale.US, "%d)\t%3.2f\n", i + 1, value[i]/37.0f).getBytes());
                    else//Bq/m3
                        out.write(String.format(Locale.US, "%d)\t%3.0f\n", i + 1, value[i]).getBytes());
                }
            }

            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the file field, which this method does not assign: it is whatever a listing call
        // last stored, or null.
        return file;
    }
    public String[] LogFile_List(){
        // The folder sits at a fixed path under the external storage root. listFiles returns null
        // if it is missing or unreadable, and the loop below then throws NullPointerException.
        String dirs  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Radon FendeNex/";
        file = new File(dirs);
        File[] fileList = file.listFiles();
        int cnt =0;
        // Two passes: the first counts regular files to size the array, the second fills it in
        // listFiles order.
        for(File entry : fileList){
            if(!entry.isDirectory())
                cnt++;
        }
        int i=0;

        String []list = new String[cnt];

        for(File entry : fileList){
            if(!entry.isDirectory())
                list[i++] = entry.getName();

        }
        return list;
    }
    public boolean LogFile_List_Check(){

        // Any exception, including the NullPointerException from iterating a null listFiles
        // result, yields false.
        try{
            String dirs  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Radon FendeNex/";
            file = new File(dirs);
            File[] fileList = file.listFiles();
            for(File entry : fileList){
                if(!entry.isDirectory());

            }
        }
        catch ( Exception e){
            return false;
        }

        return true;
    }
}
