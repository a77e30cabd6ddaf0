package com.galdalor.cxp.importpackagepatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.zeroturnaround.zip.ZipUtil;

/**
 * Fix malformed package - in some cases, the backbase-content package can be malformed, lacking the required "content/" directory structure.
 * this class patches all zips within the target package to ensure that the "content/" directory is created and its content properly populated.
 *
 */
public class App 
{
    public static void main( String[] args ) throws IOException {
    	if (args.length!=1) {
    		throw new IllegalArgumentException("Usage: java -jar package-patch.jar /path/to/package.zip");
    	}
    	
    	String zip = args[0];
    	
    	ZipUtil.explode(new File(zip));
    	
    	Files.walk(Paths.get(zip)).forEach((path)->{
    		//first determine whether file is a zip - must unzip here then move each "content\" offender into a content/ folder
    		String fileName =  path.getFileName().toString();
    		// Skips the outer package, which is now the directory being walked.
    		if (fileName.endsWith(".zip") && !path.toString().equals(zip)) {
    			ZipUtil.explode(path.toFile());
    			try {
					Files.walk(path).forEach((entry)->{
						String name = entry.getFileName().toString();
						// Entries named with a literal backslash unpack as flat files like
						// "content\a.xml"; these move into a real content folder.
						if (entry.toFile().isFile() && name.startsWith("content\\")) {
			    			//patch folder
			    			Paths.get(entry.getParent().toString(), "content").toFile().mkdir();
		    				String absolutePath = entry.toFile().getAbsolutePath().replace("content\\","content"+File.separator);
							entry.toFile().renameTo(new File(absolutePath));
			    		}
					});
				} catch (IOException e) {
					// The lambda cannot throw the checked IOException.
					throw new RuntimeException(e);
				}
    			// Each inner archive is repacked before the outer one, so the rebuilt package
    			// holds the patched zips.
    			ZipUtil.unexplode(path.toFile());
    		}
    		
    	});
    	
    	ZipUtil.unexplode(new File(zip));
    	
    }
}
