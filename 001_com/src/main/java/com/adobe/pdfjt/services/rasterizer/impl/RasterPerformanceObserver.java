package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.color.ColorSpace;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.image.ARGBImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/** Class helps to calculate performance numbers for rasterization of each document component (Images, Shading etc.) per pixel.
 *  Used only for internal testing purpose.
 *  Settings are read from rasterization.properties next to pdfservices.jar. If updatePerformanceBaseNumbers is true, the performance file is
 *  created when missing and a number is raised whenever a slower time per pixel is seen. If scanPerformance is true, the numbers are read
 *  from the performance file and a rasterization that is slower than its number throws a RuntimeException. */
final class RasterPerformanceObserver {
    /** Maps document components with acceptable expected performance numbers. */
    private static HashMap<ASName, Integer> perfNumbers = new HashMap<ASName, Integer>();
    
    /**
     * When true, every timing that is not skipped goes to updatePerformance, and scanPerformance
     * is then ignored for that timing.
     */
    private static boolean updateBaseNumbers;
    
    private static boolean scanPerformance;
    
    private static String perfNumbersPath;
    
    private static File perfNumbersFile = null;
    
    /**
     * -1 means startTiming was never called. It is never reset, so later recordTiming calls
     * measure from the same start.
     */
    private long startTime = -1; 
    
    static boolean exceptionMode ;
    
    static{
        // Any failure while loading gives null, and the defaults below apply.
        Properties testProperties = loadProperties();
        if(testProperties != null)
        {
            // Boolean.valueOf gives true only for "true" in any case; a missing key gives false.
            exceptionMode = Boolean.valueOf((String)testProperties.get("exceptionMode"));
            updateBaseNumbers = Boolean.valueOf((String)testProperties.get("updatePerformanceBaseNumbers"));
            scanPerformance = Boolean.valueOf((String)testProperties.get("scanPerformance"));
            perfNumbersPath = (String)testProperties.get("perfNumbersFilePath");
        }else
        {
            exceptionMode = false;
            updateBaseNumbers = false;
            scanPerformance = false;
            perfNumbersPath = "tests/qe/smoketest/baselines/devtests_dom/rasterizer/perfs.txt";
        }
         
        // An IOException here is swallowed, leaving perfNumbers empty or partly filled;
        // checkPerformance then finds no base number and does not throw.
        try {// read values for performance numbers and store it for further use.
            perfNumbersFile = new File(perfNumbersPath);
            if(updateBaseNumbers && !perfNumbersFile.exists())
            {
                // mkdir creates only the immediate parent directory.
                perfNumbersFile.getParentFile().mkdir();
                perfNumbersFile.delete();
                perfNumbersFile.createNewFile();
            }
            // Without scanPerformance the map starts empty, so update mode rewrites the file with
            // only the components timed in this run.
            if( scanPerformance )
            {
                FileReader reader = new FileReader(perfNumbersFile);
                char cArray[] = new char[(int)perfNumbersFile.length()];
                reader.read(cArray);
                reader.close();
                String cStr = new String(cArray);
                // The file holds "name value " pairs separated by single spaces, as saveNumbers
                // writes them.
                String strArray[] = cStr.split(" ");
                for(int i = 0; i + 1 < strArray.length; i+=2)
                    perfNumbers.put(ASName.create(strArray[i]), Integer.valueOf(strArray[i+1]));
            }
            
        } catch (IOException e) {}
    }
    
    /** Start time for rasterization sequence*/
    void startTiming()
    {
        startTime = System.nanoTime();
    }
    
    /** End time of rasterization sequence. Collect time required  to rasterize each pixel and check for performance.
     * 
     * @param argbImage Rasterized Object ( block/Shading/Path etc.)  
     * @param skip if true, the timing is neither recorded nor checked
     * @param isImageMask
     */
    void recordTiming(ARGBImage argbImage, boolean skip, boolean isImageMask){
        // The end time is taken before any other work, so the checks below are not counted in the
        // interval.
        long endTime = System.nanoTime();
        if (startTime == -1)
            throw new RuntimeException("Raster performance observer is stopped without getting it started.");
        if (!skip)
            if (updateBaseNumbers)
                updatePerformance(argbImage.getWidth() * argbImage.getHeight(), endTime - startTime, isImageMask, argbImage.getColorSpace());
            else if (scanPerformance)
                checkPerformance(argbImage.getWidth()*argbImage.getHeight(), endTime - startTime, isImageMask, argbImage.getColorSpace());
    }
    
    /** check performance of rasterization sequence. 
     */
    private static void checkPerformance(int size, long timediff,boolean isImageMask, ColorSpace colorSpace){
        // All image masks share one entry whatever their color space; other components are keyed
        // by color space name, so each color space has one shared number.
        ASName key = isImageMask ? ASName.k_ImageMask : colorSpace.getName();
        // The division is integral, so the result is a whole number: 1,000,000 ns over 300 pixels
        // gives 3333.
        double nanoPerPixel = timediff / size;
        Integer baseNumber = perfNumbers.get(key);
        // Any slowdown above the base number throws, even 1%. Components with no base number are
        // not checked.
        if (baseNumber != null && nanoPerPixel > baseNumber){
            // Relative excess: base 100 and measured 150 give 0.5, which is reported as "40 to
            // 80%".
            double diff = (nanoPerPixel - baseNumber) / baseNumber;
            if (diff < 0.4)
                throw new RuntimeException(key.asString() + " is taking 0 to 40% more time than expected.");
            else if (diff < 0.8)
                throw new RuntimeException(key.asString() + " is taking 40 to 80% more time than expected.");
            else
                throw new RuntimeException(key.asString() + " is taking 80% or more time than expected.");
        }
    }
    
    /** Updates the performance numbers in the perf file , if required */
    private static void updatePerformance(int size, long timediff, boolean isImageMask, ColorSpace colorSpace) {
        ASName key = isImageMask ? ASName.k_ImageMask : colorSpace.getName();
        double nanoPerPixel = timediff / size;
        Integer baseNumber = perfNumbers.get(key);
        // A number is only ever raised, never lowered.
        if (baseNumber == null || nanoPerPixel > baseNumber){
            // The map keeps the raw value; only the file gets the margin.
            perfNumbers.put(key, (int) nanoPerPixel);
            // The whole file is rewritten on every raise.
            saveNumbers(20);
        }
    }
    
    /** Update file with current performance numbers with extra percentage numbers to keep buffer.
     * @param percentage extra margin in percent added to each number
     */
    private static void saveNumbers(int percentage) {
        try{
            Iterator<Map.Entry<ASName, Integer>> iterator = perfNumbers.entrySet().iterator();
            FileWriter pw = new FileWriter(perfNumbersFile);
            try{
                while(iterator.hasNext())
                {
                    Map.Entry<ASName, Integer> elem = iterator.next();
                    String s = elem.getKey().asString(true) + " ";
                    Integer val = elem.getValue();
                    // Integer arithmetic with a 20% margin: 50 is written as 60, and 7 as 8.
                    val = (100 + percentage) * val / 100;
                    s = s + val + " ";
                    pw.write(s);
                }
            }finally{
                if( pw != null)
                    pw.flush();
            }
        }catch(IOException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**Loads property files to get settings.
     * 
     * @return the settings, or null if the property file is missing or cannot be read
     */
    private static Properties loadProperties()
    {
        try{
            // The code-source path of PDFToRasterConverter's jar is used to locate the properties
            // file.
            StringBuilder propertyFilePath = new StringBuilder((PDFToRasterConverter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
            String jarFileName = new String("pdfservices.jar");
            // Removes as many characters as "pdfservices.jar" has (15) from the end, whatever the
            // path actually ends with, leaving the containing directory.
            propertyFilePath.delete((propertyFilePath.length() - jarFileName.length()), propertyFilePath.length());
            propertyFilePath.append("rasterization.properties");
            File propertyFile = new File(propertyFilePath.toString());
            if(!propertyFile.exists())
            {
                return null;
            }
            Properties propertyObject = new Properties();
            propertyObject.load(new FileInputStream(propertyFile));
            
            return propertyObject;
        }
        catch(Exception e)
        {
            // Any failure, including a missing code source, is treated like a missing file.
            return null;
        }
    }
}
