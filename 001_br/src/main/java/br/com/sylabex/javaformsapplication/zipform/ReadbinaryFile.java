/*
 * Stamps version details into a file in place. The whole file is read and checked for the header
 * marker that holds the %f%, %v%, %d% and %u% placeholders. Those placeholders are then replaced
 * and the result is written back over the same path. Errors are reported on standard output, not
 * thrown.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ReadbinaryFile {

	public static void generatePatch(String fileOrigin, String fileName, String version, String versionDate, String user) {
		try{
			BufferedInputStream in = new BufferedInputStream(new FileInputStream (new File(fileOrigin)));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int x;
			while ((x= in.read()) != -1){
				baos.write(x);
			}
			in.close();
			
			// ISO-8859-1 maps each byte to one char and back, so every byte outside the
			// placeholders is written back unchanged.
			String fileContent = new String(baos.toByteArray(), StandardCharsets.ISO_8859_1);
			if(fileContent.indexOf("$Header: %f% %v% %d% %u% ship $") == -1){
				System.out.println("Arquivo fora de padr\u00e3o.");
			}else{
				// Every occurrence of each placeholder in the file is replaced, not only the ones
				// in the header. Each value is encoded with the platform default charset and its
				// bytes are carried through as ISO-8859-1, so the output holds the default-charset
				// bytes of the value.
				fileContent = fileContent.replace("%f%", new String(fileName.getBytes(), StandardCharsets.ISO_8859_1));
				fileContent = fileContent.replace("%v%", new String(version.getBytes(), StandardCharsets.ISO_8859_1));
				fileContent = fileContent.replace("%d%", new String(versionDate.getBytes(), StandardCharsets.ISO_8859_1));
				fileContent = fileContent.replace("%u%", new String(user.getBytes(), StandardCharsets.ISO_8859_1));
				
				BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream(new File(fileOrigin)));
				out.write(fileContent.getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				out.close();
				
				System.out.println("Patch "+fileOrigin+" gerado com sucesso.");
			}
		}catch (FileNotFoundException fnfe){      
	         System.out.println("Erro: O arquivo " + fileOrigin + " n\u00e3o foi localizado.");
		}catch (IOException ioe){
	         System.out.println("Erro: Falhou ao ler/gravar arquivo.");
	     }catch (Exception e){
	         System.out.println("Erro desconhecido: " + e);
	     }
	}

}
