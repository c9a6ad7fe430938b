package org.renvimex.startpage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.io.IOUtils;
import org.renvimex.datamodule.data;

/*
 * Copies the bundled getting-started PDF into the home directory when it is
 * missing, differs in size, or was written by another module version.
 */
public class loader {

    public static Boolean kopirujZBundle() {
        String soubor = "PD_getting_started.pdf";
        String verze = getVersion(loader.class);
        try {
            Boolean kopiruj = true;
            File file = new File(data.getHomeDir() + File.separator + soubor);
            if (file.exists()) {
                // The bundled size comes from available() on the resource stream. The version file
                // is consulted only when the existing PDF matches that size.
                InputStream bundled = loader.class.getResourceAsStream("file/" + soubor);
                int len = bundled.available();
                bundled.close();
                if(file.length()==len){
                    File fVer = new File(data.getHomeDir() + File.separator + soubor + ".ver");
                    if(fVer.exists()){
                        BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(fVer), "UTF-8"));
                        String verzeNactena = input.readLine();
                        input.close();
                        // An empty .ver file makes readLine return null, which matches no version,
                        // so the PDF is copied again.
                        if(verze.equalsIgnoreCase(verzeNactena)){
                            kopiruj=false;
                        }
                    }
                }
            }

            if (kopiruj) {
                InputStream in = loader.class.getResourceAsStream("file/" + soubor);
                OutputStream out = new FileOutputStream(file);
                try {
                    IOUtils.copy(in, out);
                } catch (Exception e) {
                    in.close();
                    out.close();
                    file.delete();
                    throw e;
                }
                in.close();
                out.flush();
                out.close();
                // The .ver file is written only after the PDF, so a later call compares against
                // the version just copied.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(data.getHomeDir() + File.separator + soubor + ".ver"), "UTF-8"));
                writer.write(verze);
                writer.flush();
                writer.close();
            }
            // True means the PDF was copied. False means the existing file was kept or some step
            // threw; a copy that failed partway is deleted and leaves the .ver file as it was.
            return kopiruj;
        } catch (Exception ex) {
            return false;
        }
    }

    private static String getVersion(Class clazz) {
        String className = clazz.getSimpleName();
        String classFileName = className + ".class";
        String pathToThisClass = clazz.getResource(classFileName).toString();

        // the manifest lives at the root of the jar that contains this class
        int mark = pathToThisClass.indexOf("!");
        // Keep everything up to and including "!" so the URL points to the jar root. Without "!"
        // the prefix is empty, the URL fails, and the bundle fallback is returned.
        String pathToManifest = pathToThisClass.substring(0, mark + 1);
        pathToManifest = pathToManifest + "/META-INF/MANIFEST.MF";

        Manifest manifest;
        try {
            manifest = new Manifest(new URL(pathToManifest).openStream());
            Attributes attr = manifest.getMainAttributes();
            return attr.getValue("OpenIDE-Module-Specification-Version");
        } catch (IOException ex) {
            data.printStackTrace(ex);
            return ResourceBundle.getBundle("org/renvimex/startpage/Bundle").getString("UNKNOWN");
        }
    }

}
