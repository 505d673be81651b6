/*
 * Copies the attachments held in one attachment property of a workflow resource into another
 * property of the same resource. Each attachment is keyed by a CRC32 of its content joined to its
 * name, and any source whose key already exists among the targets is skipped. A source whose name
 * clashes case-insensitively with a target name is given a numbered name. DBFile sources are added
 * as objects under a temporarily changed name, while TempUploadFile sources are streamed in under
 * the chosen name. Every added attachment is appended to the running target list, so later sources
 * are checked for name clashes against earlier copies too.
 */
package com.jallera.kit.utils;

import com.galtefen.commons.exceptions.SDKExtensionException;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttachmentUtils
{
  /**
   * Maximum number of historised target attachments.
   */
  public static final int MAX_HISTORIZE_TARGET_ATTACHMENTS = 100;

  private static final Logger LOG = Logger.getLogger(AttachmentUtils.class);
  // ==========================================================================
  // Internal attachments utils to handle both TempFiles and DBFiles
  // ==========================================================================

  public static void copyAttachments(IContext context, IWorkflowModule workflowModule, IResource workflowResource, String sourceAttachmentPropertyName, String targetAttachmentPropertyName) throws WorkflowModuleException, IOException
  {
    // Both property names must be non-empty for any copying to happen.
    if (StringUtils.isNotEmpty(sourceAttachmentPropertyName) && StringUtils.isNotEmpty(targetAttachmentPropertyName))
    {
      Collection<IAttachment> sourceAttachments = CollectionUtils.cast(workflowModule.getAttachments(workflowResource, sourceAttachmentPropertyName), IAttachment.class);
      // Keys are lowercased, so identical bytes named "Report.PDF" and "report.pdf" count as the
      // same attachment.
      Set<String> customTargetCRCs = new HashSet<String>(); // Target custom CRCs to avoid the same attachment being added into the target attachment field.

      if (CollectionUtils.isNotEmpty(sourceAttachments))
      {
        List<IAttachment> targetAttachments = CollectionUtils.castToList(workflowModule.getAttachments(workflowResource, targetAttachmentPropertyName), IAttachment.class);

        if (CollectionUtils.isNotEmpty(targetAttachments))
        {
          for (IAttachment targetAttachment : targetAttachments)
          {
            // Each existing target is read in full to build its key before any source is handled.
            customTargetCRCs.add(getCustomCRC(targetAttachment));
          }
        }
        else
        {
          // If the target attachments list is not initialized, initialise it
          targetAttachments = new ArrayList<IAttachment>();
        }

        for (IAttachment sourceAttachment : sourceAttachments)
        {
          // If the content of this source cannot be read, its key is null. It is then copied only
          // if no target key was null as well.
          String customSourceCRC = getCustomCRC(sourceAttachment);
          if (!customTargetCRCs.contains(customSourceCRC))
          {
            String oldName = internalName(sourceAttachment);
            // Returns the source name unchanged when the target list is empty, an empty string
            // when the name is free, and otherwise the first free numbered variant.
            String newName = getNewFileName(targetAttachments, sourceAttachment);
            IAttachment targetAttachment = null;

            // Add the new attachment the target attachment field
            if (sourceAttachment instanceof DBFile)
            {
              // The source is renamed only around the add call and restored right after, so the
              // source property keeps its original name.
              if (StringUtils.isNotEmpty(newName))
              {
                // Change the attachment name if the target is not empty and contain files with the same name
                sourceAttachment.setName(newName);
              }

              // Add DBFile attachment to the target property
              targetAttachment = workflowModule.addAttachment(workflowResource, targetAttachmentPropertyName, sourceAttachment);

              if (StringUtils.isNotEmpty(newName))
              {
                // Restore old name on the source
                sourceAttachment.setName(oldName);
              }
            }
            else
            if (sourceAttachment instanceof TempUploadFile)
            {
              // An empty newName means no clash, so the stream is stored under the source's own
              // name.
              String targetAttachmentName = oldName;
              if (StringUtils.isNotEmpty(newName))
              {
                targetAttachmentName = newName;
              }

              InputStream fis = null;
              try
              {
                // Add TempUpload attachment to the target property
                fis = sourceAttachment.getInputStream();
                targetAttachment = workflowModule.addAttachment(workflowResource, targetAttachmentPropertyName, targetAttachmentName, fis);
              }
              catch (Exception e)
              {
                // Any failure while reading or adding is rethrown as IOException. The finally
                // block still closes the stream.
                throw new IOException("AttachmentUtils.copyAttachments() method error :" + e, e);
              }
              finally
              {
                // Close the fileInputStream
                StreamUtils.CloseSafe(fis);
              }
            }

            // Attachments that are neither DBFile nor TempUploadFile leave this null and are not
            // copied.
            if (targetAttachment != null)
            {
              // Recording the new attachment lets getNewFileName number the next clashing source
              // past it; for example, two sources named "a.txt" become "a2.txt" and then "a3.txt".
              targetAttachments.add(targetAttachment);
            }
          }
        }
      }
    }
    else
    {
      new SDKExtensionException("AttachmentUtils.copyAttachments() method error : the properties are mandatories sourceAttachmentPropertyName " + sourceAttachmentPropertyName + " targetAttachmentPropertyName " + targetAttachmentPropertyName);
    }
  }

  /**
   * Reads the whole content stream, takes its CRC32 as a decimal string, appends the name and
   * lowercases the result, e.g. 305419896 and "Report.PDF" give "305419896report.pdf". Returns
   * null for a null attachment or when computing fails.
   */
  private static String getCustomCRC(IAttachment attachment) throws IOException
  {
    if (attachment != null)
    {
      // Get the attachment checksum
      InputStream fis = null;
      try
      {
        // Compute checksum from the attachment name and content
        fis = attachment.getInputStream();
        return StringUtils.toLowerCase(String.valueOf(CRCUtils.getCRC32FromInputStream(fis)) + attachment.getName());
      }
      catch (Exception e)
      {
        new SDKExtensionException("AttachmentUtils.getCustomCRC() method error" + e);
      }
      finally
      {
        // Close the fileInputStream
        StreamUtils.CloseSafe(fis);
      }
    }

    return null;
  }

  /**
   * Accepts only DBFile or TempUploadFile. Any other non-null type throws
   * IllegalArgumentException, and that includes targets scanned by internalIndexOf.
   */
  private static String internalName(Object file)
  {
    if (file == null)
    {
      return null;
    }
    else
    if (file instanceof DBFile)
    {
      return ((DBFile) file).getName();
    }
    else
    if (file instanceof TempUploadFile)
    {
      return ((TempUploadFile) file).getName();
    }

    throw new IllegalArgumentException("Invalide tmpFile type.");
  }

  /**
   * Returns the index of the first attachment whose name equals originalName ignoring case, or -1
   * when there is none or the name is null.
   */
  private static int internalIndexOf(List<IAttachment> attachments, String originalName)
  {
    if (originalName == null)
    {
      return -1;
    }

    for (int i = 0; i < attachments.size(); i++)
    {
      if (originalName.equalsIgnoreCase(internalName(attachments.get(i))))
      {
        return i;
      }
    }
    return -1;
  }

  private static String getNewFileName(List<IAttachment> attachments, IAttachment file)
  {
    String newName = "";

    if (file != null)
    {
      // Return the name of the file as is when there are no previous attached files
      if (CollectionUtils.isEmpty(attachments))
      {
        return file.getName();
      }

      if (internalIndexOf(attachments, file.getName()) > -1)
      {
        // Compute the new resource name
        String name = file.getName();
        String extension = null;

        // Only the last dot splits the name: "archive.tar.gz" yields base "archive.tar" and
        // extension "gz", so the next variant is "archive.tar2.gz". A name without a dot, such as
        // "README", becomes "README2".
        int pos = name.lastIndexOf('.');
        if (pos > -1)
        {
          extension = name.substring(pos + 1);
          name = name.substring(0, pos);
        }

        // The loop starts from the original name, already known to clash, so the first candidate
        // tried is the base name with 2. With targets "report.pdf" and "Report2.pdf", the source
        // "REPORT.pdf" ends as "REPORT3.pdf".
        newName = file.getName();
        int i = 2;
        while (internalIndexOf(attachments, newName) > -1)
        {
          newName = name + i;
          if (extension != null)
          {
            newName += '.' + extension;
          }

          i++;
        }
      }
    }

    return newName;
  }
}
