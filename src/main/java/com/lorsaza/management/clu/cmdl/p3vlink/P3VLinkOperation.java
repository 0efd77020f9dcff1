/*
 * Runs one command-line operation against the vlink manager. The constructor fixes an operation
 * code and a parser. run() reads the option values, passes most codes through
 * checkTopologyRestrictions, then dispatches to a handler. Most handlers follow one pattern: build
 * a VLinkApi from the session, stop with 3001 when the VLM is not running, call the API, turn the
 * positional Object arrays it returns into text through println, and record a result with
 * setResult. Several handlers first read IPDR leg attributes over JMX. The subscriber and vlink
 * listings page through the API in batches of 100, using the last name of a full batch as the
 * cursor for the next call.
 */
package com.lorsaza.management.clu.cmdl.p3vlink;

import com.lorsaza.management.api.OperationalStateManagementApi;
import com.lorsaza.management.api.OperationalStateManagementApiFactory;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.OperationalStateManager;
import com.lorsaza.management.framework.client.SessionObject;
import com.lanravo.vlink.VLMVersion;
import com.lanravo.vlink.VLinkApi;
import com.lanravo.vlink.VLinkApiFactory;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.cli.CmdSvcsUtil;
import com.lanravo.vlink.cli.EncryptorUtil;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.lanravo.vlink.device.DeviceIllegalNameException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Builds on Operation, which supplies setResult, println, print, printInNewLine, msgFormat and the
 * exception handler used throughout this class.
 */
public class P3VLinkOperation extends Operation
{
    /**
     * Page size for showAllVlinks. A page of exactly 100 names means more may follow, so the 100th
     * name becomes the cursor for the next request.
     */
    private static final int MAX_SEARCH_NUM = 100;
    
    /**
     * Adds nothing to Operation's text form.
     */
    public String toString()
    {
      return super.toString();
    }
   
   private static Logger logcat = Logger.getLogger(P3VLinkOperation.class);

   /**
    * Turned into a JMX ObjectName by MBeanNames.getObjectName. Its isStarted and collector_mode
    * attributes gate the queue import, the partial-vlink query and the partial-vlink listing.
    */
   private static final String IPDR_LEG_NAME = "LEG:name=IPDRLeg";

   //------------
   // public members
   //------------
   public static final int OPERATION_SHOW = 0;
   /**
    * These codes are passed as argOperationType and matched in both switches of run. Codes 17 and
    * 18 carry an OPTION_ prefix but are used as operation codes like the rest.
    */
   public static final int OPERATION_SHOW_DEVICE_INFO = 1;
   public static final int OPERATION_SHOW_VLINKS = 2;
   public static final int OPERATION_SHOW_VLINK = 3;
   public static final int OPERATION_RESYNC_VLINKS = 4;
   public static final int OPERATION_RESYNC_ALL_VLINKS = 5;
   public static final int OPERATION_START_QUERY = 6;
   public static final int OPERATION_SHOW_ALL_SUBS = 7;
   public static final int OPERATION_REMOVE_DEVICE = 8;
   public static final int OPERATION_ENABLE_LOGGING = 9;
   public static final int OPERATION_DISABLE_LOGGING = 10;
   public static final int OPERATION_SET_DEVICE_HOST_NAME = 11;
   public static final int OPERATION_GET_DEVICE_INTERNAL = 12;
   public static final int OPERATION_RESET_DEVICE_CNT = 13;
   public static final int OPERATION_IMPORT = 14;
   public static final int OPERATION_VALIDATE_CMTS_DETAILS = 15;
   public static final int OPERATION_SHOW_VLINK_MAPPINGS = 16;
   public static final int OPTION_QUERY_SUBS_PARTIAL_VLINK = 17;
   public static final int OPTION_SHOW_SUBS_PARTIAL_VLINK=18;
   public static final int OPERATION_IMPORT_SUBS_INTO_QUEUE = 19;
   public static final int OPERATION_IMPORT_SUBS_INTO_DB = 20;
   public static final int OPERATION_SNMP_BG_QUERY = 21;
   /**
    * Separates subscriber names in the two report blocks printed by importSubsIntoQueue.
    */
   public static final String CSV_COMMA_SEPARATOR = ",";
   public static final String WHITE_SPACE = " ";
   
   
   /**
    * showDeviceInternal flushes its vlink listing after every 30 entries, so a device with many
    * vlinks is printed in parts.
    */
   private static final int PRINT_CHUNK_SIZE = 30;

   //------------
   // private members
   //------------


   private int myOperationType = -1;
   /**
    * Source of every option value and of the verbose flag read at the top of run.
    */
   private P3VLinkParser myParser = null;
   /**
    * Ends each formatted output line. getSubscribersOnIf uses VLinkMngrMBean.LINE_SEPARATOR
    * instead.
    */
   private String lineSeperator = System.getProperty("line.separator");
   private static final String TAB_SPACE = "    ";
   /**
    * Divisor for rate values. A PIR of 1500 divided by 1000 gives 1.5, and the Math.ceil calls
    * that use this field print it as 2 kbps.
    */
   private final double lclBpsToKbps = 1000;



   //------------
   // Class C'tors
   //------------

   public P3VLinkOperation(int argOperationType, P3VLinkParser argParser)
   {
      // Supplies a fresh P3VLinkExceptionHandler. run casts getExceptionHandler() back to that
      // type and hands it this operation, so the handler must be of that class.
      this(argOperationType, argParser, new P3VLinkExceptionHandler());
   }

   public P3VLinkOperation(int argOperationType, P3VLinkParser argParser, P3VLinkExceptionHandler argExceptionHandler)
   {
      // Operation keeps the handler; run retrieves it through getExceptionHandler before anything
      // else happens.
      super(argExceptionHandler);

      // The code selects a branch in both switches of run. A value outside the constants hits both
      // defaults, so run then does nothing and sets no result.
      myOperationType = argOperationType;
      myParser = argParser;
   }


   //-----------
   // public methods
   //-----------

   public void run(SessionObject argSession) throws Exception
   {
      ((P3VLinkExceptionHandler) getExceptionHandler()).setOperation(this);

      // Verbose only adds progress text in the handlers; it does not change which API calls are
      // made.
      boolean verbose = myParser.getVerbose();

      // Each value comes back as Object and is cast to what its handler expects. Absent options
      // are told apart by null tests below, as for detail, outputFile, vlinkName and channelName.
      ArrayList device = (ArrayList) myParser.getOptionValue(P3VLinkParser.OPTION_DEVICE);
      ArrayList sce = (ArrayList) myParser.getOptionValue(P3VLinkParser.OPTION_SCE);
      String prefix = (String) myParser.getOptionValue(P3VLinkParser.OPTION_PREFIX);
      Integer vlinkId = (Integer) myParser.getOptionValue(P3VLinkParser.OPTION_VLINK_ID);
      String vlinkName = (String)myParser.getOptionValue(P3VLinkParser.OPTION_VLINK_NAME);
      String direction = (String)myParser.getOptionValue(P3VLinkParser.OPTION_DIRECTION);
      String hostName = (String)myParser.getOptionValue(P3VLinkParser.OPTION_HOST_NAME);
      Boolean detail = (Boolean) myParser.getOptionValue(P3VLinkParser.OPTION_DETAIL);
      String srcFile = (String) myParser.getOptionValue(P3VLinkParser.OPTION_FILE_NAME);
      File outputFile = (File)myParser.getOptionValue(P3VLinkParser.OPTION_OUTPUT_FILE);
      // The CMTS validation code reads only the first entry of this list.
      ArrayList input_file = (ArrayList)myParser.getOptionValue(P3VLinkParser.OPTION_FILE);
      String channelName = (String) myParser.getOptionValue(P3VLinkParser.OPTION_CHANNEL_NAME);
      ArrayList queryMode = (ArrayList)myParser.getOptionValue(P3VLinkParser.OPTION_QUERY_MODE);

      logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

      // This first pass only decides whether the command may run in the current operational state.
      // The third argument is false for the three listing codes and true for the others checked
      // here. With false, state 2 triggers a database refresh instead of a refusal. A false return
      // ends run, and the check has already set the result.
      switch (myOperationType)
      {
         case OPERATION_SHOW:
         case OPERATION_SHOW_DEVICE_INFO:
         case OPERATION_RESYNC_VLINKS:
         case OPERATION_RESYNC_ALL_VLINKS:
         case OPERATION_START_QUERY:
         case OPERATION_REMOVE_DEVICE:
         case OPERATION_ENABLE_LOGGING:
         case OPERATION_DISABLE_LOGGING:
         case OPERATION_SET_DEVICE_HOST_NAME:
         case OPERATION_GET_DEVICE_INTERNAL:
         case OPERATION_RESET_DEVICE_CNT:
         case OPTION_QUERY_SUBS_PARTIAL_VLINK:
            if (!checkTopologyRestrictions(this, argSession, true, verbose))
               return;
            break;
         case OPERATION_SHOW_VLINKS:
         case OPERATION_SHOW_VLINK:
         case OPERATION_SHOW_ALL_SUBS:
            if (!checkTopologyRestrictions(this, argSession, false, verbose))
               return;
            break;
         case OPTION_SHOW_SUBS_PARTIAL_VLINK:
            if (!checkTopologyRestrictions(this, argSession, true, verbose))
               return;
            break;
         // Codes 14, 15, 16, 19, 20 and 21 skip the state check entirely.
         default:
            break;
      }

      // This second pass dispatches to the handler. Each handler records its own result code
      // through setResult.
      switch (myOperationType)
      {
         case OPERATION_SHOW:
            show(argSession, verbose);
            break;
         case OPERATION_SHOW_DEVICE_INFO:
            // A missing detail option counts as false, so only the summary block is printed. This
            // also means showDevice never receives a null Boolean.
            if (detail==null){
               showDevice(argSession, device, Boolean.FALSE, verbose);
            }else{
               showDevice(argSession, device, detail, verbose);
            }
            break;
         case OPERATION_SHOW_VLINKS:
            showAllVlinks(argSession, verbose, sce, prefix);
            break;
         case OPERATION_SHOW_VLINK:
            // The validator rejects only the case where all four inputs are null. It sets 3001
            // with a usage text before returning false.
            if(!validateShowVlinkData(argSession, verbose, vlinkName, vlinkId, direction, sce))
            {
               return;
            }
            showVlinkData(argSession, verbose, vlinkName, vlinkId, direction, sce);
            break;
         case OPERATION_RESYNC_VLINKS:
            synchVLMWithVLink(argSession, sce);
            break;
         case OPERATION_RESYNC_ALL_VLINKS:
            // The resync-all code hands a null list through, so synchVLMWithVLink passes a null
            // SCE array to the API. OPERATION_RESYNC_VLINKS passes the user's SCE list instead.
            synchVLMWithVLink(argSession, null);
            break;
         case OPERATION_START_QUERY:
            startQuery(argSession, device);
            break;
         case OPERATION_SHOW_ALL_SUBS:
        	// Validation allows at most one of vlinkName and channelName to be set, so the three
        	// branches below cover each accepted combination. With both null, the device list
        	// drives the search.
        	if(!validateShowSubsCommand(verbose, device, vlinkId, direction, vlinkName, channelName))
        	{
        	   return;
        	}
        	if(vlinkName == null && channelName==null)
        	{
        	  showSubs(argSession, verbose, device, vlinkId, direction, prefix);
        	}
        	else if(vlinkName != null && channelName==null)
        	{
        	  showSubs(argSession, verbose, vlinkName, prefix);
        	}
        	else if(vlinkName == null && channelName!=null)
        	{
        	  showChannelSubs(argSession, verbose, channelName, prefix);
        	}
            break;
         case OPERATION_REMOVE_DEVICE:
            removeDevice(argSession, verbose, device);
            break;
         case OPERATION_ENABLE_LOGGING:
            setDeviceLogging(argSession, verbose, device, true);
            break;
         case OPERATION_DISABLE_LOGGING:
            setDeviceLogging(argSession, verbose, device, false);
            break;
         case OPERATION_SET_DEVICE_HOST_NAME:
            setDeviceHostName(argSession, verbose, device, hostName);
            break;
         case OPERATION_GET_DEVICE_INTERNAL:
            getDeviceInternalData(argSession, verbose, device);
            break;
         case OPERATION_RESET_DEVICE_CNT:
            resetDeviceInternalData(argSession, verbose, device);
            break;
         case OPERATION_IMPORT:
        	importExportCSVFile(argSession, srcFile, verbose);
        	break;
         case OPERATION_VALIDATE_CMTS_DETAILS:
            // Only the first file named in the list is validated.
            validateCMTSExportCSVfile(argSession, (String) input_file.get(0), verbose);
            break;
         case OPERATION_SHOW_VLINK_MAPPINGS:
            showVlinkMappings(argSession);
            break;
         case OPTION_QUERY_SUBS_PARTIAL_VLINK:
            logcat.debug("Query subscriber with partial and default vlinks");
            querySubs(argSession, device);
            break;
         case OPTION_SHOW_SUBS_PARTIAL_VLINK:
            showSubsWithPartialVlink(argSession, device);
            break;
         case OPERATION_IMPORT_SUBS_INTO_QUEUE:
            importSubsIntoQueue(argSession, srcFile, verbose);
            break;
         case OPERATION_IMPORT_SUBS_INTO_DB:
            logcat.debug("Import subscriber details from the CMTS MIB table");
            // Both branches call importSubsIntoDB. With no output option, the handler passes a
            // null result path on to the API.
            if(outputFile == null)
            {
               importSubsIntoDB(argSession, device, null);
            }
            else
            {
               importSubsIntoDB(argSession, device, outputFile);
            }
            break;
         case OPERATION_SNMP_BG_QUERY:
           logcat.debug("To do SNMP BG query to device/devicelist for partial/full/all subscriber");
           // Only the first entry of queryMode is read, as the word partial, full or all.
           doSNMPBGQuery(argSession, device, queryMode);
           break;
         default:
            break;
      }
   }
   
   /**
    * Prints the upstream and downstream mapping tables for each of the IPDR and DHCP legs that
    * reports itself started. A leg that is not started is only logged at error level. The result
    * is 3000 on every path here, including when the VLM is not running.
    */
   private void showVlinkMappings(SessionObject argSession)throws WrapperException, AttributeNotFoundException, MBeanException, ReflectionException, InvocationException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);

      if (!vlinkApi.isVlmRunning())
      {
            println("The VLM is not running");
            setResult(3000);
            return;
      }
      
      if (vlinkApi.isStarted(MBeanNames.IPDR_LEG))
      {  
         // The table name string selects which mapping the API returns. The returned object is
         // printed through its toString.
         Object ipdrUpVlinkTable = vlinkApi.showipdrvlinkmappings("vlinkUpMappingTable");
         Object ipdrDownVlinkTable = vlinkApi.showipdrvlinkmappings("vlinkDownMappingTable");
         println("\nIPDR Vlink Mapping Tables:\n===========================");
         println("\nUpstream Table:\n "+ipdrUpVlinkTable);
         println("\nDownstream Table:\n "+ipdrDownVlinkTable);
      }
      else
      {
         // A missing IPDR leg does not stop the DHCP tables from being printed below.
         logcat.error("IPDR LEG has not been configured");
      }
      if (vlinkApi.isStarted(MBeanNames.RDR_DHCP_LEG))
      {
         Object dhcpUpVlinkTable = vlinkApi.showdhcpvlinkmappings("vlinkUpMappingTable");
         Object dhcpDownVlinkTable = vlinkApi.showdhcpvlinkmappings("vlinkDownMappingTable");
         println("\nDHCP Vlink Mapping Tables:\n===========================");
         println("\nUpstream Table:\n "+dhcpUpVlinkTable);
         println("\nDownstream Table:\n "+dhcpDownVlinkTable);
      }
      else
      {
         logcat.error("DHCP LEG has not been configured");
      }
      setResult(3000);
   }
  
   /**
    * Validates a CMTS CSV file, then has the API process it into export.csv and prints the reply.
    * Unlike showVlinkMappings, a stopped VLM sets 3001 here.
    */
   private void importExportCSVFile(SessionObject argSession, String srcFile, boolean argVerbose) throws WrapperException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      
      if (!vlinkApi.isVlmRunning())
      {
            setResult(3001, "The VLM is not running");
            return;
      }
      // The per-line validation report is printed before the import runs. It cannot block the
      // import, because validate_cmts_file_contents returns nothing.
      validate_cmts_file_contents(srcFile);
      File f = new File(srcFile);
      if(!f.exists())
      {
         println("File does not exists.");
         return;
      }
      // This fixed output name, with no directory part, is handed to the API together with the
      // source path.
      String default_output_file = "export.csv";
      String response = vlinkApi.importexportcsvfile(srcFile, default_output_file);
      println(response);
      setResult(3000);
   }
      
   /**
    * Reads subscriber names from a file and hands them to the API to enqueue, then prints which
    * names came back as added and which did not. Before reading, it requires the VLM to be running
    * and the IPDR leg to report isStarted true with collector_mode equal to ipdr_snmp.
    */
   private void importSubsIntoQueue(SessionObject argSession, String srcFile,boolean argVerbose)throws WrapperException,IOException,FileNotFoundException
   {
      
      String line = null; 
      String[] subs = null;
      String[] result = null;
      int cnt = 0;
      
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      
      if (!vlinkApi.isVlmRunning())
      {
            setResult(3001,"The VLM is not running");
            return;
      }
      boolean ipdrStart = false;
      String collectorMode = null;
      try
      {
         // Both attributes are fetched in one JMX call. Any exception, including a malformed
         // object name, ends with 3001 and a generic message.
         AttributeList atts = argSession.getAttributes(MBeanNames.getObjectName(IPDR_LEG_NAME), new String[]{ "isStarted","collector_mode" });
         if(atts != null)
         {
            // Attributes are matched by name, not position, because a JMX getAttributes list may
            // omit attributes that could not be read.
            Iterator i = atts.iterator();
            while(i.hasNext())
            {
                  Attribute attr = (Attribute)i.next();
                  String name = attr.getName();
                  if(name.equals("isStarted"))
                  {
                     ipdrStart = (Boolean)(attr.getValue());
                  }
                  else if(name.equals("collector_mode"))
                  {
                     collectorMode = (String)(attr.getValue());
                  }
            }
         }
      }
      catch(Exception ex)
      {
         setResult(3001,"Unexpected Error Occured");
         return;
      }
      // If isStarted was absent from the list, ipdrStart stays false and the leg is reported as
      // not running.
      if(!ipdrStart)
      {
         setResult(3001,"IPDR Leg is not running");
         return;
      }
      else
      {
         // Putting the constant first keeps a missing collector_mode, which is null, on the error
         // path instead of throwing.
         if(!"ipdr_snmp".equals(collectorMode))
         {
            setResult(3001,"IPDR collector_mode should be configured as ipdr_snmp");
            return;
         } 
      }
      // The file is checked only after the leg checks pass, so a leg problem is reported even when
      // the path is also wrong.
      File f = new File(srcFile);
      if(!f.exists())
      {
         setResult(3001, "File does not exists in the specified location");
         return;
      }
      ArrayList list = new ArrayList();
      BufferedReader br = new BufferedReader(new FileReader(srcFile));
      while((line=br.readLine()) != null)
      {
         if(line != null && line.trim().length() < 1 || line.charAt(0) == '#')
         {
            continue; 
         }
         else if(line.contains(","))
         {
            String[] subsData = line.split(",");
            list.add(subsData[0].trim());
         }
         else
         {
            list.add(line);
         }
      }
      if(list != null && list.size()>0)
      {
         // The list keeps file order and duplicates, and the names go to the API as one array.
         subs = (String[])list.toArray(new String[list.size()]);
         Object[] obj = vlinkApi.importSubsIntoQueue(subs);
         if(obj != null)
         {
            boolean check = true;
            StringBuffer sb = new StringBuffer();
            ArrayList sublist = null;
            // Only element 0 of the reply is read. It is a map from a giaddr key to the list of
            // subscriber names the API accepted under that key; blank keys are skipped.
            HashMap resultMap = (HashMap)obj[0];
            Iterator itr = resultMap.keySet().iterator();
            while(itr.hasNext())
            {
               String giaddr = itr.next().toString();
               if(!giaddr.trim().equals(""))
               {
                  sublist = (ArrayList)resultMap.get(giaddr);
                  if(sublist != null && sublist.size()>0)
                  {
                     result = (String[])sublist.toArray(new String[sublist.size()]);
                  }
                  if(result != null)
                  {
                     for(int j =0;j<result.length;j++)
                     {
                        // check marks the very first name, which gets no leading comma. cnt counts
                        // names on the current output line and carries over between giaddr keys.
                        // Each accepted name is also removed from list, so list ends up holding
                        // only the rejected names. Layout example: names a to f print as
                        // 'a,b,c,d,' then a newline, then 'e,f'.
                        if(check)
                        {
                           sb.append(result[j].toString());
                           check = false;
                           if(list.contains(result[j].toString().trim()))
                           {
                              list.remove(result[j].toString().trim());
                           }
                        }   
                        else
                        {
                           sb.append(CSV_COMMA_SEPARATOR);
                           if(cnt == 4)
                           {
                              sb.append("\n");
                              cnt = 0; 
                           }  
                           sb.append(result[j].toString());
                           if(list.contains(result[j].toString().trim()))
                           {
                              list.remove(result[j].toString().trim());
                           }
                        }
                        cnt = cnt +1;
                     }
                  }
               }
            }
            // Non-empty output means at least one name was accepted. The leftover names are then
            // printed with the same four-per-line layout under a second heading, but only if any
            // remain.
            if(sb != null && sb.toString().trim().length()>0)
            {
               println("The following imported subscribers are added into primary queue:");
               println("================================================================");
               println(sb.toString());
               check = true;
               StringBuffer notsb = new StringBuffer();
               cnt = 0;
               for(int i =0;i<list.size();i++)
               {
                  if(check)
                  {
                     notsb.append(list.get(i).toString());
                     check = false;
                  }
                  else
                  {
                     notsb.append(CSV_COMMA_SEPARATOR);
                     if(cnt == 4)
                     {
                        notsb.append("\n");
                        cnt = 0; 
                     }
                     notsb.append(list.get(i).toString());
                  }
                  cnt = cnt +1;
               }
               if(notsb != null && notsb.toString().trim().length()>0)
               {
                  println("\nThe following imported subscribers are not added into primary queue:");
                  println("====================================================================");
                  println(notsb.toString());
               }        
            }
            else
            {
               // No name was accepted, so nothing was removed from list and every name read from
               // the file is printed as not added.
               check = true;
               StringBuffer notsb = new StringBuffer();
               cnt = 0;
               for(int i =0;i<list.size();i++)
               {
                  if(check)
                  {
                     notsb.append(list.get(i).toString());
                     check = false;
                  }
                  else
                  {
                     notsb.append(CSV_COMMA_SEPARATOR);
                     if(cnt == 4)
                     {
                        notsb.append("\n");
                        cnt = 0; 
                     }
                     notsb.append(list.get(i).toString());
                  }
                  cnt = cnt +1;
               }
               println("The following imported subscribers are not added into primary queue:");
               println("====================================================================");
               println(notsb.toString());
               setResult(3000);
            }
         }
             
      }
      else
      {
         // An empty or all-comment file ends here without calling the API.
         println("No subscribers in this file");
         setResult(3000);
      }
      // 3000 is set on every path that gets past the file checks without an exception, including
      // when the API reply was null.
      setResult(3000);
   }
  
   /**
    * Runs the same line check used before an import, without importing anything. The result is
    * 3000 whatever the check reports.
    */
   private void validateCMTSExportCSVfile(SessionObject argSession, String input_file, boolean argVerbose) throws WrapperException
   {
      validate_cmts_file_contents(input_file);
      setResult(3000);
   }
   
   /**
    * Checks each non-blank, non-comment line of a CMTS CSV file and collects one status entry per
    * line: the line's IP, or a line label, followed by the problems found or SUCCESS. A line must
    * split into exactly six fields. When IP, user name and login password are present, it also
    * opens a device connection with them to test that they work. An IOException while reading ends
    * the loop, and whatever was collected is still printed.
    */
   public void validate_cmts_file_contents(String file_name)
   {
     StringBuilder sb=new StringBuilder();
     File f= new File(file_name);
     if(!f.exists())
     {
        println("File does not exists.");
        return;
     }
    try
    {
       int line_no=0;
       BufferedReader br = new BufferedReader(new FileReader(f));
       // firsttime stays false only until the first counted line. After that, a separator goes
       // before each new entry, so entries never start with a blank line.
       boolean firsttime=false;
       for(String line=null;(line=br.readLine()) != null;)
       {
          if(line.trim().length() > 0 && line.trim().charAt(0) != '#')
          {
             // line_no counts only the lines that are checked, not blank or comment lines, so it
             // can differ from the line's position in the file.
             line_no++;
          StringBuilder sub_sec=new StringBuilder();

             // split drops trailing empty strings, so a line ending in empty fields yields fewer
             // than six tokens and is reported as having missing values. Example: 'a,b,c,d,e,'
             // gives five tokens.
             String[] tokens = line.split(",");

             if(firsttime)
                  sb.append(lineSeperator);
             firsttime=true;

             // The field order is IP, user name, login password, enable password, protocol, and a
             // sixth value that is parsed as an int and passed to ConnectDevice.
             if (6 == tokens.length) {
                 String ip=tokens[0];
                 if(ip == null || ip.length()==0)
                 {
                      sub_sec.append("CMTS IP Address is empty.");
                      sub_sec.append(" ");
                 }
                 String user_name=tokens[1];
                 if(user_name == null || user_name.length()==0)
                 {
                      sub_sec.append("User Name is empty.");
                      sub_sec.append(" ");
                 }
                 String login_pw=tokens[2];
                 if(login_pw == null || login_pw.length()==0)
                 {
                      sub_sec.append("Login password is empty.");
                      sub_sec.append(" ");
                 }
                 else
                 {
                     // A password containing '{' is taken as encrypted and decrypted before use.
                     // One without it is used as written.
                     if(!validatePlaintext(login_pw))
                        login_pw=EncryptorUtil.getInstance().decrypt(tokens[2]);
                 }
                 // A literal 0 for the enable password becomes an empty string. The empty string
                 // has no '{', so it skips decryption.
                 String enable_pw="0".equals(tokens[3]) ? "" : tokens[3];
                 if(!validatePlaintext(enable_pw))
                 {
                    enable_pw=EncryptorUtil.getInstance().decrypt(tokens[3]);
                 }

                 String protocol=tokens[4];
                 if(protocol == null || protocol.length()==0)
                 {
                      sub_sec.append("Protocol is empty.");
                      sub_sec.append(" ");
                 }
                 
                 // The connection test runs only when IP, user name and login password are all
                 // non-empty. An empty protocol is reported but does not prevent the attempt.
                 if(ip != null && ip.length() > 0 && user_name != null && user_name.length() > 0 && login_pw != null && login_pw.length() > 0) {
                     CmdSvcsUtil cmdsvcutil = new CmdSvcsUtil();
                     // A fresh CmdSvcsUtil is made for each line, and isConnected on it decides
                     // whether the credentials message is added.
                     cmdsvcutil.ConnectDevice(ip,user_name,login_pw,enable_pw,protocol,Integer.parseInt(tokens[5]));
                     if(!cmdsvcutil.isConnected()) {
                         sub_sec.append("Can't make connection to the device [USER NAME/PASSWORD is incorrect | Host is unreachable].");
                     }
                 }
                 
                 if(sub_sec.toString().trim().length() != 0)
                 {
                  // An entry with problems starts with its IP when one is present, and otherwise
                  // with a line label.
                  sb.append(ip != null && ip.length()!=0 ? ip : "Line "+(line_no+1)); 
                  sb.append(" ");
                  sb.append(sub_sec.toString().trim());
                 }
                 else
                 {
                  sb.append(ip != null && ip.length()!=0 ? ip : "Line "+(line_no+1)); 
                  sb.append(" ");
                  sb.append("SUCCESS");
                 }
             }else {
                 // A line with the wrong field count gets only this message; none of its fields
                 // are checked.
                 sb.append("Line ");
                 sb.append(line_no);
                 sb.append(" ");
                 sb.append("values are missing.");
             }
         
          }
       }
       // The reader is closed only when the loop finishes without an exception.
       if(br != null) br.close();
    }
    catch(IOException ie)
    {}
    // The report goes to the command output and also to the log at warn level.
    if(sb.toString().trim().length() != 0)
    {
       println(sb.toString());
       logcat.warn(sb.toString());
    }
   }
   
   /**
    * Text counts as plaintext when it has no '{' character. The callers pass split tokens or an
    * empty string, never null.
    */
   private boolean validatePlaintext(String text) {
    int c=text.indexOf('{');
    return c==-1;
   }
   
   /**
    * Prints each named device in list order through showDeviceInternal. The first exception stops
    * the loop, and at that point name still holds the failing device for the error message.
    */
   private void showDevice(SessionObject argSession, ArrayList deviceNames, Boolean detail, boolean argVerbose) throws WrapperException
   {
      String name = null;

      if (argVerbose)
      {
         printInNewLine("retreiving the subscriber info ... ");
      }

      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);

      if (!vlinkApi.isVlmRunning())
      {
            setResult(3001, "The VLM is not running");
            return;
      }

      try
      {
         int size = deviceNames.size();
         for (int i = 0; i < size; i++)
         {
            name = deviceNames.get(i).toString();
            showDeviceInternal(argSession, name, vlinkApi, detail, argVerbose);
         }
      }
      catch (DeviceDoesNotExistException except)
      {
         // The API raises this for an unknown name. A null reply is handled inside
         // showDeviceInternal instead and does not stop the loop.
         setResult(3001, msgFormat.get("p3device.deviceDoesNotExist", new String[] { name }));
      } catch(Throwable t)
      {
         // The root cause's message is logged with the full stack and placed into the
         // p3device.failToGetEx text shown to the user.
         String message = Exceptions.getRootMessage(t);
         logcat.error("Error while getting device " + name + ": " + message, t);
         setResult(3001, msgFormat.get("p3device.failToGetEx", new String[] { name, Exceptions.getRoot(t).getMessage() }));
      }
   }

   /**
    * Formats one device from the positional array returned by getFormattedDevice. Index 0 holds
    * general data (the two factors and the log flag), index 1 holds query data (giaddrs, the vlink
    * list and the interface counts), and other indices hold single values such as name, host name,
    * IP and sync states. When detail is true, a second block lists each vlink with its channels,
    * PIR and CIR in kbps.
    */
   private void showDeviceInternal(SessionObject argSession, String name, VLinkApi vlinkApi, Boolean detail, boolean argVerbose) throws DeviceDoesNotExistException, DeviceIllegalNameException, WrapperException
   {
      // detail is passed on to the API as well, so the reply may carry vlink data only when it is
      // true.
      Object[] device = vlinkApi.getFormattedDevice(name, detail);

      if (device == null)
      {
         println("Device " + name + " does not exists.");
         setResult(3000);
         return;
      }
      if (argVerbose)
      {
         println("done");
      }

      String lclLineSeparator = lineSeperator;

      StringBuffer strBuff = new StringBuffer();

      // Device type 0 prints as Static, 1 as Dynamic, and any other value as the fallback text.
      short deviceTypeAsShort=((Short)device[7]).shortValue();
      String deviceType = deviceTypeAsShort == 0 ?
                                               "Static" :
                                               (deviceTypeAsShort == 1) ?
                                                "Dynamic" : "Unkown";

      Object[] generalData = (Object[])device[0];
      strBuff.append("Device Name:                   " + device[10].toString() + lclLineSeparator);
      strBuff.append("Host Name:                     " + device[11].toString() + lclLineSeparator);
      strBuff.append("IP:                            " + device[8] + lclLineSeparator);
      strBuff.append("Type:                          " + deviceType + lclLineSeparator);
      strBuff.append("SCE Related:                   " + device[9].toString() + lclLineSeparator);
      strBuff.append("Upstream factor:               " + generalData[0].toString() + lclLineSeparator);
      strBuff.append("Downstream factor:             " + generalData[1].toString() + lclLineSeparator);
      strBuff.append("Ignore Periodic Device Query:  " + device[16].toString() + lclLineSeparator);
      // An empty last-success time prints as N/A.
      strBuff.append("Last success Query:            " + (device[2].toString().length()==0?"N/A":device[2].toString()) + lclLineSeparator);
      strBuff.append("Last Query Attempt:            " + device[3].toString() + lclLineSeparator);
      strBuff.append("Last Query Status:             " + device[4].toString() + lclLineSeparator);
      // The sync state integers index DeviceData.SYNC_STATUS_DESC directly, so they must fall
      // within that array.
      strBuff.append("Sync state with SCE:           " + DeviceData.SYNC_STATUS_DESC[((Integer) device[5]).intValue()] + lclLineSeparator);
      strBuff.append("Sync state with CM:            " + DeviceData.SYNC_STATUS_DESC[((Integer) device[6]).intValue()] + lclLineSeparator);

      Object[] queryData = (Object[])device[1];

      // Display giAddr list
      String giaAddr=null;
      // A null giaddr entry prints 'Not found', and an empty string prints 'Unknown'.
      if (queryData[0]!=null){
         giaAddr = queryData[0].toString();
      }else{
         giaAddr = "Not found";
      }
      strBuff.append("Giaddr List:                   " + (giaAddr.length()==0?"Unknown":giaAddr) + lclLineSeparator);

      // Display global controllers
      strBuff.append("Upstream Global Controllers:   " + device[12].toString() + lclLineSeparator);
      strBuff.append("Downstream Global Controllers: " + device[13].toString() + lclLineSeparator);

      strBuff.append("isLogAll:                      " + generalData[2].toString() + lclLineSeparator);

      // deviceDetails is the same array as queryData. Its index 2 holds two Integers, the up and
      // down interface counts, where -1 prints as Unknown.
      Object[] deviceDetails = (Object[])device[1];

      // Display number of vlinks
      Integer[] numOfVlinks = (Integer[])deviceDetails[2];
      strBuff.append("Num of up interfaces:          " +((numOfVlinks[0].intValue() == -1)?"Unknown":numOfVlinks[0].toString())+lclLineSeparator);
      strBuff.append("Num of down interfaces:        " +((numOfVlinks[1].intValue() == -1)?"Unknown":numOfVlinks[1].toString())+lclLineSeparator);

      println(strBuff.toString());

      // The Boolean is unboxed here. run always hands showDevice a non-null value, and showDevice
      // passes it through unchanged.
      if (detail == false)
      {
         setResult(3000);
         return;
      }

      strBuff = new StringBuffer();
      strBuff.append(lclLineSeparator);

      // The vlink list sits at query data index 1. A null or empty list prints a single notice
      // instead of entries.
      ArrayList vlinkList = (ArrayList) queryData[1];
      if (vlinkList == null || vlinkList.isEmpty())
      {
         strBuff.append("VLink information is not available or not exists" + lclLineSeparator);
      }
      else
      {
         strBuff.append("VLink Information:" + lclLineSeparator);

         Object[] vlinksData = null;
         int size = vlinkList.size();
         String kbpsStr = " kbps";
         int localPrintChunkSize = PRINT_CHUNK_SIZE;
         String lclLinkSeparator = lineSeperator;

         // These are fixed positions for fields within one vlink entry and within one channel
         // entry. The API must build its arrays in this order.
         short lclVlinkName = 0;
         short lclVlinkIndex = 1;
         short lclDirection = 2;
         short lclVlinkPir = 3;
         short lclVlinkLegacyChanel = 4;
         short lclVlinkWbChannel = 5;

         short lclChannelName = 0;
         short lclChannelId = 1;
         short lclChanelPir = 2;
         short lclChannelCir = 3;

         Object[] channelData = null;
         Object[] [] channels = null;
         Object[] legacyChannelData = null;

         // Numbering starts at 1 for display, so entry i-1 is read.
         for (int i = 1; i <= size; i++)
         {
            vlinksData = (Object[]) vlinkList.get(i - 1);
            strBuff.append(i);
            strBuff.append(")");
            strBuff.append(" Name: ");
            strBuff.append(vlinksData[lclVlinkName]);
            strBuff.append(", Vlink Id: ");
            strBuff.append(vlinksData[lclVlinkIndex]);
            strBuff.append(", Direction: ");
            strBuff.append(vlinksData[lclDirection]);
            strBuff.append(", PIR: ");
            // Rates may arrive as numbers or strings, and toString followed by parseDouble handles
            // either. The ceiling division turns 2500 into 3 kbps.
            strBuff.append((int) Math.ceil((Double.parseDouble(vlinksData[lclVlinkPir].toString())) / lclBpsToKbps)+kbpsStr);
            strBuff.append(lclLineSeparator);
            // Channels are printed only when the position 5 list is present. Both the position 4
            // and position 5 lists are then printed, in that order. A vlink with null at position
            // 5 shows only its header line.
            if (vlinksData[lclVlinkWbChannel] != null)
            {
                legacyChannelData = (Object[]) vlinksData[lclVlinkLegacyChanel];

               int legacyChannelDataLength = legacyChannelData.length;
               for (int numOfPrimary=0;numOfPrimary<legacyChannelDataLength;++numOfPrimary)
               {
                  channelData = (Object[]) legacyChannelData[numOfPrimary];
                  strBuff.append("\tChannel Name: " + channelData[lclChannelName]);
                  strBuff.append(", index: " + channelData[lclChannelId]);
                  strBuff.append(", PIR: " + (int) Math.ceil(Double.parseDouble(channelData[lclChanelPir].toString()) / lclBpsToKbps) + kbpsStr);
                  strBuff.append(", CIR: " + (int) Math.ceil(Double.parseDouble(channelData[lclChannelCir].toString()) / lclBpsToKbps) + kbpsStr);
                  strBuff.append(lclLinkSeparator);
               }

               legacyChannelData = (Object[]) vlinksData[lclVlinkWbChannel];
               for (int j=0;j<legacyChannelData.length;++j)
               {
                  channelData = (Object[]) legacyChannelData[j];
                  strBuff.append("\tChannel Name: " + channelData[lclChannelName]);
                  strBuff.append(", index: " + channelData[lclChannelId]);
                  strBuff.append(", PIR: " + (int) Math.ceil((Double.parseDouble(channelData[lclChanelPir].toString())) / lclBpsToKbps) + kbpsStr);
                  strBuff.append(", CIR: " + (int) Math.ceil((Double.parseDouble(channelData[lclChannelCir].toString())) / lclBpsToKbps) + kbpsStr);
                  strBuff.append(lclLinkSeparator);

               }
            }//WB Channel!=null
            // Every 30th vlink flushes the buffer with print, which adds no newline. The last
            // partial chunk is printed by println after the loop.
            if ((i % localPrintChunkSize) == 0)
            {
               print(strBuff.toString());
               strBuff = new StringBuffer();
            }//print chunk
         }//vlink list
      }//vlink not null and not empty
      // On the detail path, this prints either the remaining chunk or the notice that no vlink
      // data exists.
      println(strBuff.toString());
      setResult(3000);
      return;
   }

   /**
    * Prints the VLM's global settings followed by a numbered list of configured devices, from the
    * positional arrays returned by getFormattedInfo. Unlike the other handlers, it does not check
    * whether the VLM is running. Any exception, including one from the API factory, is reported
    * through p3device.failToGetDeviceList with the root cause's message.
    */
   private void show(SessionObject argSession, boolean argVerbose)
   {
      if (argVerbose) printInNewLine("retreiving the devices info ... ");

      try
      {
         VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);

         Object[] device = vlinkApi.getFormattedInfo();

         if (argVerbose) println("done");

         if (device != null)
         {
            StringBuffer buffer = new StringBuffer();

            // General data positions 0 through 8 and 11 through 16 are printed; positions 9 and 10
            // are not shown.
            Object[] data = (Object[]) device[0];

            buffer.append("General data:" + lineSeperator);
            buffer.append("-------------" + lineSeperator);
            buffer.append("  Version                         : " + VLMVersion.getVersion() + lineSeperator);
            buffer.append("  Start                           : " + data[0] + lineSeperator);
            buffer.append("  Monitor Every                   : " + data[1] + " minutes" + lineSeperator);
            buffer.append("  BW Up Factor                    : " + data[2] + lineSeperator);
            buffer.append("  BW Down Factor                  : " + data[3] + lineSeperator);
            buffer.append("  Next query operation            : " + data[4] + lineSeperator);
            buffer.append("  Next ip removal operation       : " + data[5] + lineSeperator);
            buffer.append("  Enable Device Learning          : " + data[6] + lineSeperator);
            buffer.append("  Enable Dynamic Giaddrs Learning : " + data[11] + lineSeperator);
            buffer.append("  Upstream Global Controllers     : " + data[7] + lineSeperator);
            buffer.append("  Downstream Global Controllers   : " + data[8] + lineSeperator);
            buffer.append("  Ignore Duplicate IP             : " + data[12] + lineSeperator);
            buffer.append("  periodic SMNP BG query interval          : " + data[13] + lineSeperator);
            buffer.append("  Global SNMP BG query mode                : " + data[14] + lineSeperator);
            buffer.append("  SNMP BG subscriber mode                  : " + data[15] + lineSeperator);
            buffer.append("  Import subscriber in to DB from device   : " + data[16] + lineSeperator);
            
            buffer.append(lineSeperator);
            buffer.append("Device list" + lineSeperator);
            buffer.append("-----------" + lineSeperator);

            // Each device entry holds name, host name, last successful query, query state, and a
            // Short type code at positions 0 through 4.
            Object[] deviceList = (Object[]) device[1];
            int dataLength = deviceList.length;

            // With no devices, a single notice line replaces the list.
            if (dataLength == 0)
            {
               buffer.append("\tThere are no configured devices.");
            }
            else
            {
               Object[] deviceData = null;
               for (int i = 0; i < dataLength; i++)
               {
                  deviceData = (Object[]) deviceList[i];
                  short deviceTypeAsShort = ((Short) deviceData[4]).shortValue();
                  String deviceType = deviceTypeAsShort == 0 ?
                                 "Static" :
                                 (deviceTypeAsShort == 1) ?
                                  "Dynamic" : "Unkown";
                  buffer.append("  ");
                  buffer.append(i + 1);
                  buffer.append(") Name: ");
                  buffer.append(deviceData[0]);
                  buffer.append(", Host Name: ");
                  buffer.append(deviceData[1]);
                  buffer.append(", Type: ");
                  buffer.append(deviceType);
                  buffer.append(", Query state: ");
                  buffer.append(deviceData[3]);
                  buffer.append(", Last successful query: ");
                  buffer.append(deviceData[2]);
                  buffer.append(lineSeperator);
               }
            }

            // Print formatted info
            println(buffer.toString());
            setResult(3000);
         }
         else
         {
            // A null info array is reported as invalid info rather than as an exception.
            setResult(3001, msgFormat.get("p3device.invalidInfo", null));
         }
      }
      catch (Exception e)
      {
         String message = Exceptions.getRootMessage(e);
         logcat.error("Error while getting device information: " + message, e);
         setResult(3001, msgFormat.get("p3device.failToGetDeviceList", new String[] { Exceptions.getRoot(e).getMessage() }));
      }
   }

   /**
    * Asks the API to resync the VLM with the given SCEs and prints each line of the reply. With a
    * null list, the API receives a null array. Once the VLM is running, the result is 3000
    * whatever the returned lines say.
    */
   public void synchVLMWithVLink(SessionObject argSession, ArrayList sceList)throws WrapperException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning())
      {
         setResult(3001,"The VLM is not running");
         return ;
      }
      String[] sces = null;
      if (sceList!=null){
         // toArray with a presized String array keeps the element type the API expects.
         sces = (String[])sceList.toArray(new String[sceList.size()]);
      }
      Object[] result = vlinkApi.synchVLMWithVLink(sces);
      if (result!=null){
         for(int i = 0;i<result.length;i++){
            println(result[i].toString());
         }
      }
      setResult(3000);
   }

   /**
    * Starts a query on each named device and prints the returned messages. Like the resync, it
    * sets 3000 once the VLM is running, whatever the messages say.
    */
   public void startQuery(SessionObject argSession, ArrayList device)throws WrapperException{
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning()){
         setResult(3001,"The VLM is not running");
         return ;
      }

      String[] devices = (String[])device.toArray(new String[device.size()]);
      Object[] result = vlinkApi.startQueryOnDevice(devices);
      if (result!=null){
         for(int i = 0;i<result.length;i++){
            println(result[i].toString());
         }
      }
      setResult(3000);
   }

   /**
    * After the same VLM and IPDR leg checks as importSubsIntoQueue, asks the API for subscribers
    * on each device. Each returned element is either a String, which is printed and turns the
    * result to 3001, or a map keyed by device name. The map's list holds, as its first element, a
    * String array of subscriber names.
    */
   public void showSubsWithPartialVlink(SessionObject argSession, ArrayList device)throws WrapperException{
      StringBuffer strBuff = null;
      String[] result = null;
      HashMap resultMap = null;
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning()){
         setResult(3001,"The VLM is not running");
         return ;
      }
      boolean ipdrStart = false;
      String collectorMode = null;

      try
      {
         AttributeList atts = argSession.getAttributes(MBeanNames.getObjectName(IPDR_LEG_NAME), new String[]{ "isStarted","collector_mode" });
         if(atts != null)
         {
            Iterator i = atts.iterator();
            while(i.hasNext())
            {
               Attribute attr = (Attribute)i.next();
               String name = attr.getName();
               if(name.equals("isStarted"))
               {
                  ipdrStart = (Boolean)(attr.getValue());
               }
               else if(name.equals("collector_mode"))
               {
                  collectorMode = (String)(attr.getValue());
               }
            }
         }
      }
      catch(Exception ex)
      {
         setResult(3001,"Unexpected Error Occured");
         return;
      }
      if(!ipdrStart)
      {
         setResult(3001,"IPDR Leg is not running");
         return;
      }
      else
      {
         if(!"ipdr_snmp".equals(collectorMode))
         {
            setResult(3001,"IPDR collector_mode should be configured as ipdr_snmp");
            return;
         }      
      }
      logcat.debug("Show subscriber with partial and default vlinks, VLM, IPDR leg status checked");
      String[] devices = (String[])device.toArray(new String[device.size()]);
      // 3000 is set before the call, so only a String element in the reply can turn it into 3001.
      setResult(3000);
      Object[] obj = vlinkApi.showSubsOnDevice(devices);
      strBuff = new StringBuffer();
      if (obj!=null)
      {
         for (int i = 0;i<obj.length;i++)
         {
            if (obj[i] instanceof String)
            {
               println((String)obj[i]);
               setResult(3001);
            }
            else
            {
               resultMap = (HashMap)obj[i];
               Iterator itr = resultMap.keySet().iterator();
               // Only the first key of each map is read, one device per element.
               if(itr.hasNext())
               {
                  String dev = itr.next().toString();
                  ArrayList list = (ArrayList)resultMap.get(dev);
                  if(list != null)
                  {
                     println("Subscribers with partial and default vlinks in Device "+dev+" :");
                     // The underline grows with the device name: a fixed run of '=' plus the name
                     // length plus 3.
                     StringBuffer sb = appendLine(dev.length()+3);
                     if(sb !=null)
                     {
                        println(sb.toString());
                     }
                     // Names are joined with commas in strBuff and printed once the last name of
                     // the array has been added.
                     result = (String[])list.get(0);
                     if(result != null && list.size()>0)
                     {
                        for(int j=0;j<result.length;j++)
                        {
                           strBuff.append(result[j].toString());
                           if(j==result.length-1)
                           {
                              strBuff.append("");
                              println(strBuff.toString());
                           }
                           else
                           {
                              strBuff.append(",");
                           }
                        }
                     }
                  }
               }
            }
         }
      }
  }
   
   /**
    * Returns a fixed row of '=' extended by length more characters, used to underline a heading
    * whose width depends on a name.
    */
   public StringBuffer appendLine(int length)
   {
      StringBuffer sb = new StringBuffer();
      sb.append("=====================================================");
      for(int i=0;i<length;i++)
         sb.append("=");
      return sb;
   }
   
   /**
    * Imports the subscribers of the first listed device into the database through the API,
    * optionally having the API write them to outputFile's absolute path. An empty reply gives 3001
    * with 'No subscriber is imported'. Each listed exception type gives 3001 and a log line.
    * Devices after the first are not used.
    */
   public void importSubsIntoDB(SessionObject argSession, ArrayList device, File outputFile)throws WrapperException{
      
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning()){
            setResult(3001,"The VLM is not running");
            return ;
      }
      // Guards the get(0) below. An empty list fails with its own message before the API is
      // called.
      if(device.size() < 1)
      {
         logcat.info("There is no device input specified");
         setResult(3001, "There is no device input specified ");
         return;
      }
      String resultFile = null;
      if(outputFile != null)
      {
         resultFile = outputFile.getAbsolutePath();
      }
      String deviceName = (String) device.get(0);               
      try
      {
         String[] subsDetail = vlinkApi.importSubsOnDevice(deviceName,resultFile);
         if(subsDetail==null || subsDetail.length<1)
         {
            setResult(3001, "No subscriber is imported");
         } 
         else
         {
            setResult(3000);
         }
         // The debug line runs after either result. Arrays.toString prints 'null' for a null
         // reply.
         logcat.debug("List of subscriber from the device "+deviceName+" : "+Arrays.toString(subsDetail));
      }  
      catch(NullPointerException e)
      {
         setResult(3001);
         logcat.error("NullPointerException"+e.getMessage());
      }
      catch(DeviceDoesNotExistException e)
      {
         setResult(3001, "Device does not exist "+deviceName);
         logcat.error("Device does not exist "+e.getMessage());
      }
      catch(InstanceNotFoundException e)
      {
         setResult(3001);
         logcat.error("InstanceNotFoundException"+e.getMessage());
      }
      catch(MalformedObjectNameException e)
      {
         setResult(3001);
         logcat.error("MalformedObjectNameException"+e.getMessage());
      }
      catch(InvocationException e)
      {
         setResult(3001);
         logcat.error("InvocationException"+e.getMessage());
      }
      catch(MBeanException e)
      {
         setResult(3001);
         logcat.error("MBeanException"+e.getMessage());
      }
      catch(ReflectionException e)
      {
         setResult(3001);
         logcat.error("ReflectionException"+e.getMessage());
      }
   }
   
   /**
    * Maps the mode word to an entry of VLinkConfiguration.SNMP_BG_QUERY_MODE: all to 3, partial to
    * 1 and full to 2. It then runs the query for each device with subscriber mode entry 0. The
    * word is compared ignoring case. An unknown word stops with 3001 on the first device, before
    * any query is sent.
    */
   public void doSNMPBGQuery(SessionObject argSession, ArrayList device , ArrayList vlinkMode)throws WrapperException{
      
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning()){
            setResult(3001,"The VLM is not running");
            return ;
      }
      String[] deviceList = (String[]) device.toArray(new String[device.size()]);
      
      // The mode is read once and applies to every device in the list.
      String mode = (String)vlinkMode.get(0);
      for(int i=0;i<deviceList.length;i++)
      {
         if(mode.equalsIgnoreCase("all"))
         {
           vlinkApi.snmpBgQuery(deviceList[i], VLinkConfiguration.SNMP_BG_QUERY_MODE[3], VLinkConfiguration.SNMP_BG_SUBS_MODE[0]);
         }
         else if(mode.equalsIgnoreCase("partial"))
         {
           vlinkApi.snmpBgQuery(deviceList[i], VLinkConfiguration.SNMP_BG_QUERY_MODE[1], VLinkConfiguration.SNMP_BG_SUBS_MODE[0]);   
         }
         else if(mode.equalsIgnoreCase("full"))
         {
           vlinkApi.snmpBgQuery(deviceList[i], VLinkConfiguration.SNMP_BG_QUERY_MODE[2], VLinkConfiguration.SNMP_BG_SUBS_MODE[0]);  
         }
         else
         {
            setResult(3001, "MODE does not match, please try with these option (partial/full/all)");
            return;
         }
      }  
      setResult(3000);
   }
   
   /**
    * Runs the same VLM and IPDR leg checks as the other partial-vlink handlers, then asks the API
    * to query subscribers on the listed devices. Any returned line makes the result 3001 and is
    * printed. An empty or null reply gives 3000.
    */
   public void querySubs(SessionObject argSession, ArrayList device)throws WrapperException
   {
       VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
       if (!vlinkApi.isVlmRunning()){
           setResult(3001,"The VLM is not running");
           return ;
       }
       boolean ipdrStart = false;
       String collectorMode = null;
       try
       {
           AttributeList atts = argSession.getAttributes(MBeanNames.getObjectName(IPDR_LEG_NAME), new String[]{ "isStarted","collector_mode" });
           if(atts != null)
           {
               Iterator i = atts.iterator();
               while(i.hasNext())
               {
                  Attribute attr = (Attribute)i.next();
                  String name = attr.getName();
                  if(name.equals("isStarted"))
                  {
                     ipdrStart = (Boolean)(attr.getValue());
                  }
                  else if(name.equals("collector_mode"))
                  {
                     collectorMode = (String)(attr.getValue());
                  }
               }
           }
       }
       catch(Exception ex)
       {
           setResult(3001,"Unexpected Error Occured");
           return;
       }
       if(!ipdrStart)
       {
           setResult(3001,"IPDR Leg is not running");
           return;
       }
       else
       {
           if(!"ipdr_snmp".equals(collectorMode))
           {
               setResult(3001,"IPDR collector_mode should be configured as ipdr_snmp");
               return;
           }   
       }
       logcat.debug("Query subscriber with partial and default vlinks, VLM, IPDR leg status checked");
       String[] devices = (String[])device.toArray(new String[device.size()]);
       // The reply is cast to String[], and each entry is printed on its own line.
       String[] result = (String[])vlinkApi.querySubsOnDevice(devices);
       if (result!=null && result.length>0)
       {
           setResult(3001);
           for(String temp : result)
           {
               println(temp);
           }
       }
       else
       {
           setResult(3000);
       }
   }

   /**
    * Lists the vlinks of one SCE, optionally filtered by a name prefix, in pages of MAX_SEARCH_NUM
    * names. Each line gives name, vlink id and direction, and a total follows. An unknown SCE sets
    * 3001. Any exception after the size check is logged and printed, and the result is still set
    * to 3000.
    */
   public void showAllVlinks(SessionObject argSession, boolean argVerbose, ArrayList sceList, String _prefix) throws WrapperException
   {
      if (argVerbose) printInNewLine("retreiving all of the subscriber names from the database ... ");

      VLinkApi api = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!api.isVlmRunning())
      {
         setResult(3001,"The VLM is not running");
         return ;
      }
      // Exactly one SCE is required; an empty list and several names both fail here.
      if (sceList.size()!=1)
      {
         println("sce option must contain single sce name");
         setResult(3001);
         return;
      }
      try {
      String sceName = sceList.get(0).toString();
      // The SCE must be known to the VLM before any paging starts.
      if (api.isSceExist(sceName) == false) {
         println("SCE '" + sceName + "' does not exists in the VLM, make sure you provides an SCE name which is related to device");
         setResult(3001);
         return;
      }

      String prefix=_prefix;
      String iter = null;
      boolean stop = false;
        int maxAtATime = MAX_SEARCH_NUM;
        long cnt=0;
        VLinkData.DeviceVLinks[] names = null;
        StringBuffer strBuff = null;
        String[] directionDescription = VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION;
        // Paging trace: with 250 vlinks the calls return 100, 100 and 50 names. The first two set
        // iter to their last name, and the short third page stops the loop with cnt at 250. With
        // exactly 200, the third call returns none and the else branch stops the loop.
        while (stop!=true){
          // A null prefix selects the plain range call; otherwise the prefix call filters names,
          // with the same cursor and page size.
          if (prefix == null)
              names = api.getVLinksNamesInRange(sceName, iter,MAX_SEARCH_NUM);
          else
              names = api.getVlinkNamesWithPrefix(sceName, iter, MAX_SEARCH_NUM, prefix);
         if (names!=null && names.length>0){
            for(int i = 0; i < names.length; i++)
            {
               strBuff = new StringBuffer();
                  strBuff.append(names[i].getName());
                  strBuff.append(", vlink id=");
                  strBuff.append(names[i].getVlinkIndex());
                  strBuff.append(", direction=");
                  // getDirection() indexes DIRECTION_DESCRIPTION directly, so it must be a valid
                  // index into that array.
                  strBuff.append(directionDescription[names[i].getDirection()]);
                  println(strBuff.toString());
                  cnt++;
            }
           // Check if we reach the end
           if (names.length != MAX_SEARCH_NUM){
              stop = true;
            }else{
                iter = names[MAX_SEARCH_NUM-1].getName();
            }
         }else{
                stop = true;
          }
      }
      // A zero count prints a notice naming the SCE instead of a total.
      if (cnt == 0){
        println("There are no vlinks related to NE '" + sceName + '\'');
      }else{
         println("Total number of VLinks is " + cnt);
      }
      setResult(3000);
      }catch (Exception e)
        {
           logcat.error(e, e);
           println("Error - Failed to show all vlinks.");
           setResult(3000);
        }
   }

   /**
    * Fails only when name, id, direction and SCE list are all null. Passing any one of them gets
    * through, and showVlinkData applies its own checks to the rest.
    */
   private boolean validateShowVlinkData(SessionObject argSession, boolean argVerbose, String _vlinkName, Integer vlinId, String direction,ArrayList sceName)
   {
      if (argVerbose) printInNewLine("Validate --show-subs options");

      if (_vlinkName==null && vlinId==null && direction==null && sceName==null)
      {
         setResult(3001,"--show-vlink-data operation requires either vlink-name or vlink-id,direction and ne-name it belongs to.\n\t Use --help for more information.");
         return false;
      }

      return true;
   }

   /**
    * Looks up a vlink by name when one is given, and otherwise by id, direction and the first SCE
    * in the list. It prints each match: header fields, both channel lists, and the related vlinks
    * of the opposite direction. A stopped VLM and an empty lookup both print a message and set
    * 3000, as does any exception during the lookup or printing.
    */
   public void showVlinkData(SessionObject argSession, boolean argVerbose, String _vlinkName, Integer vlinId, String direction, ArrayList sceName) throws WrapperException
   {
      if (argVerbose) printInNewLine("get vlink properties from the database ... ");
      VLinkApi api = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!api.isVlmRunning())
      {
         println("The VLM is not running");
         setResult(3000);
         return ;
      }
      // An empty direction passes this check. A non-empty one must equal one of the two
      // descriptions, ignoring case.
      if (direction != null && direction.length() > 0 &&
          !direction.equalsIgnoreCase(VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[0]) &&
          !direction.equalsIgnoreCase(VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[1])
          )
      {
         StringBuffer strBuff = new StringBuffer();

         strBuff.append('\'' + direction);
         strBuff.append("'  is not a valid value for ");
         strBuff.append(P3VLinkParser.OPTION_DIRECTION.toString());
         strBuff.append(" option, value can be one of the following: ");
         strBuff.append(VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[0]);
         strBuff.append(", ");
         strBuff.append(VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[1]);

         setResult(3001, strBuff.toString());
         return;
      }

      try
      {
        Object[] vlinkResult = null;
        if (_vlinkName!=null){
            vlinkResult =  api.getVlinkDataByName(_vlinkName);
        }else{
            // Direction 0 is chosen when the text equals the first description, and 1 otherwise.
            // This branch needs direction and sceName to be non-null.
            vlinkResult =  api.getVlinkDataByIndex(vlinId, direction.equalsIgnoreCase( VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[0])?(short)0:(short)1, sceName.get(0).toString());
        }
        // A null or empty reply prints a not-found message and still counts as 3000.
        if ((vlinkResult==null) || (vlinkResult.length==0)){
           println("System did not find any Vlink with the given input");
           setResult(3000);
           return;
        }
        StringBuffer  strBuf = null;
        Object[] vlinkDataRaw = null;
        String name = null;
        String lclLineSeparator = lineSeperator;

        for (int i=0;i<vlinkResult.length;++i){
            vlinkDataRaw = (Object[]) vlinkResult[i];
            strBuf = new StringBuffer();
            // Any non-zero direction value is treated as 1.
            short vlinkDirection = ((Short)vlinkDataRaw[2]).shortValue()==0?(short)0:(short)1;
            
            // When the given name has a ':' after the word 'downstream', or has a ':' and no
            // 'downstream' at all (indexOf then returns -1), and contains none of the four listed
            // words, the printed name is rebuilt by changeVlinkName. Otherwise it is taken from
            // position 6.
            if(_vlinkName != null && _vlinkName.indexOf(':') > _vlinkName.indexOf("downstream") && !(_vlinkName.contains("Modular") || _vlinkName.contains("Integrate") || _vlinkName.contains("modular") || _vlinkName.contains("integrate")))
            {
               name = changeVlinkName(_vlinkName);
               strBuf.append("VLink Name:     " + name + lclLineSeparator);
            }
            else
            {
               strBuf.append("VLink Name:     " + vlinkDataRaw[6] + lclLineSeparator);
            }
            strBuf.append("VLink Id:       " + vlinkDataRaw[0] + lclLineSeparator);
            strBuf.append("Direction:      " + (vlinkDirection==0?"upstream":"downStream") + lclLineSeparator);
            strBuf.append("SCE Name:       " + vlinkDataRaw[4] + lclLineSeparator);
            strBuf.append("Device Name:    " + vlinkDataRaw[1] + lclLineSeparator);
            // PIR is converted to kbps and rounded up, so 1000001 becomes 1001.
            int pirInKbps = Double.valueOf(Math.ceil(Double.parseDouble(vlinkDataRaw[3].toString())/lclBpsToKbps)).intValue();
            strBuf.append("PIR:            " + pirInKbps + lclLineSeparator);
            // Additional data at position 5 is printed only when it is non-empty.
            if (vlinkDataRaw[5]!=null && vlinkDataRaw[5].toString().length()>0){
               strBuf.append("Addtional Data: " + vlinkDataRaw[5] + lineSeperator);
            }
            strBuf.append(lclLineSeparator);
            strBuf.append("Channels related to VLink");
            println(strBuf.toString());

            // Positions 7 and 8 hold the two channel lists, and each non-null one is printed by
            // printChannelData.
            Object[] channelData = (Object[]) vlinkDataRaw[7];
            if (channelData!=null){
                printChannelData(channelData);
            }
            channelData = (Object[]) vlinkDataRaw[8];
            if (channelData!=null){
                printChannelData(channelData);
            }
            strBuf = new StringBuffer();
            Object[] relatedVlinkData = (Object[]) vlinkDataRaw[9];
            strBuf.append(lclLineSeparator);
            // An upstream vlink lists its related downstream vlink, and a downstream one its
            // related upstream vlinks, all from position 9.
            if (vlinkDirection==0 ){
                strBuf.append("Related downstream VLink"+lclLineSeparator);
            }else{
                strBuf.append("Related upstream VLinks"+lclLineSeparator);
            }
            if (relatedVlinkData!=null && relatedVlinkData.length!=0){
               for (int j=0;j<relatedVlinkData.length;++j){
                    strBuf.append("    " +relatedVlinkData[j]);
                    strBuf.append(lclLineSeparator);
                }
            }else{
                strBuf.append("None" + lclLineSeparator);
            }
            println(strBuf.toString());
        }
        setResult(3000);
        return;
      }
      catch (Exception e)
      {
         logcat.error(e, e);
         println("Error - Failed to show all vlinks.");
         setResult(3000);
      }
   }
   /**
    * Keeps the text up to and including the first ':' and appends WB- with the number that follows
    * the first '-' after the colon. Example: 'cmts1:Downstream-12' becomes 'cmts1:WB-12'. Leading
    * zeros are dropped by parseInt, so '-007' gives WB-7. A non-numeric part throws, and the
    * caller's catch then reports the failure.
    */
   private String changeVlinkName(String _vlinkName)
   {
      int vlinId = Integer.parseInt(_vlinkName.split(":")[1].split("-")[1]);
      _vlinkName = _vlinkName.substring(0,_vlinkName.indexOf(':')+1)+"WB-"+vlinId;
      return _vlinkName;
   }
   /**
    * Prints one line per non-null channel: name from position 1, index from position 0, then PIR
    * and CIR rounded up to kbps. These positions differ from the channel layout read in
    * showDeviceInternal, which comes from a different API call.
    */
   private void printChannelData(Object[] channelData)
   {
      StringBuffer strBuf = new StringBuffer();
      for (int i=0;i<channelData.length;++i)
      {
         Object[] tempChannel = (Object[])channelData[i];
         if (tempChannel!=null){
            int pirInKbps = Double.valueOf(Math.ceil(Double.parseDouble(tempChannel[2].toString())/lclBpsToKbps)).intValue();
            int cirInKbps = Double.valueOf(Math.ceil(Double.parseDouble(tempChannel[3].toString())/lclBpsToKbps)).intValue();
            strBuf.append("    "+tempChannel[1]);
            strBuf.append(", index "+tempChannel[0]);
            strBuf.append(", PIR "+pirInKbps);
            strBuf.append(", CIR "+cirInKbps);
            strBuf.append("\n");
         }
      }
      println(strBuf.toString());
   }
   /**
    * Accepts a vlink name alone, a channel name alone, or a device list with an optional vlink id
    * and optional direction. A vlink id without devices, or a name combined with any other
    * selector, fails. Each failure sets 3001 with a usage text and returns false.
    */
   private boolean validateShowSubsCommand(boolean argVerbose, ArrayList  device, Integer vlinkId, String direction, String ifName, String channelName)
   {
	  if (argVerbose) printInNewLine("Validate --show-subs options");
	  if (ifName == null && channelName == null && vlinkId == null)
	  {
	     // This branch is reached only when no name and no id were given, so the device list is
	     // the only selector and must be non-empty.
	     if(device==null || device.size() == 0)
	     {
	       setResult(3001,"--show-subs operation requires either -d/--device or --vlink-name or --channel-name or \n\t -d/device with --vlink-id and --direction options");
	       return false;
	     }	     
	  }
	  else if (channelName != null && (device != null || ifName != null || vlinkId != null || direction != null))
	  {
		 setResult(3001,"Use either -d/--device or --vlink-name or --channel-name or \n -d/device with --vlink-id and --direction options");
		 return false;
	  }
	  else if (ifName != null && (device != null || channelName != null || vlinkId != null || direction != null))
	  {
		 setResult(3001,"Use either -d/--device or --vlink-name or --channel-name or \n -d/device with --vlink-id and --direction options");
		 return false;
	  }
	  else if (vlinkId != null && device == null)
	  {
		 setResult(3001,"device name must be given along with --vlink-id");
		 return false;
	  }

      return true;
   }
   /**
    * Finds the vlink by interface name and builds one [vlink id, channel index] row for each
    * channel in its two channel lists. It then prints the subscribers on every alias of the
    * vlink's device through getSubscribersOnDevice. A returned -1 means the error was already
    * printed.
    */
   private void showSubs(SessionObject argSession, boolean verbose, String ifName, String prefix) throws WrapperException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning())
      {
         setResult(3001, "The VLM is not running");
         return;
      }

      Object[] vlinkData = vlinkApi.getVlinkDataByName(ifName);
      if(vlinkData == null || vlinkData.length == 0)
      {
         println("Interface " + ifName + " was not found in the VLM");
         setResult(3000);
         return;
      }

      // Only the first match of the name lookup is used.
      Object [] vlinkInfo = (Object[])vlinkData[0];

      String deviceName = vlinkInfo[1].toString();
      // A value of 0 at position 2 picks the upstream key, and anything else the downstream key.
      // This key is the direction string the subscriber query expects.
      String direction = vlinkInfo[2].toString().equals("0")?"upVlinkId":"downVlinkId";
      Integer[][] vlinkId = null;
      
      Object [] legacyChannelData = (Object[]) vlinkInfo[7];
      Object [] wbChannelData = (Object[]) vlinkInfo[8];

	  int totalChannels = 0;
      // Rows all share the same vlink id and differ in channel index. Example: 2 channels at
      // position 7 and 3 at position 8 give a 5 by 2 array, with the position 7 channels first.
      if(wbChannelData == null)
      {
         totalChannels = legacyChannelData.length;
	     vlinkId = new Integer[totalChannels][2];
         for (int i=0; i < legacyChannelData.length; i++)
         {
            vlinkId[i][0] = new Integer(vlinkInfo[0].toString());
            vlinkId[i][1] = new Integer(((Object[])legacyChannelData[i])[0].toString());
         }
      }
      else
      {
         totalChannels = legacyChannelData.length + wbChannelData.length;
         vlinkId = new Integer[totalChannels][2];
         int index = 0;
		 for (int i=0; i < legacyChannelData.length; i++)
		 {
            vlinkId[index][0] = new Integer(vlinkInfo[0].toString());
            vlinkId[index][1] = new Integer(((Object[])legacyChannelData[i])[0].toString());
            index++;
         }
         for (int i=0; i < wbChannelData.length; i++)
         {
            vlinkId[index][0] = new Integer(vlinkInfo[0].toString());
            vlinkId[index][1] = new Integer(((Object[])wbChannelData[i])[0].toString());
            index++;
         }
      }
      
      long cnt = getSubscribersOnDevice(vlinkApi, deviceName, vlinkId, prefix, direction);
      if (cnt == -1)
      {
         setResult(3001, "See errors above");
         return;
      }
      // The summary wording depends on whether zero, one or more subscribers were printed.
      if (cnt == 0)
         println("No subscribers are related to this interface");
      else if (cnt == 1)
         println(cnt + " subscriber was found");
      else
         println(cnt + " subscribers were being found");

      setResult(3000);
      return;

   }
   /**
    * Works like the interface-name lookup, but keeps a single [vlink id, channel index] row for
    * the channel whose name matches. The position 8 list is searched after the position 7 list, so
    * a match there overwrites one found earlier.
    */
   private void showChannelSubs(SessionObject argSession, boolean verbose, String channelName, String prefix) throws WrapperException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning())
      {
         setResult(3001, "The VLM is not running");
         return;
      }

      Object[] vlinkData = vlinkApi.getVlinkDataByChannelName(channelName);

      if(vlinkData == null || vlinkData.length == 0)
      {
         println("Interface " + channelName + " was not found in the VLM");
         setResult(3000);
         return;
      }
      
      Object [] vlinkInfo = (Object[])vlinkData[0];
      
      String deviceName = vlinkInfo[1].toString();
      String direction = vlinkInfo[2].toString().equals("0")?"upVlinkId":"downVlinkId";
      // One row is allocated up front and stays filled with nulls until a channel name matches.
      Integer[][] vlinkId = new Integer[1][2];
      
      Object [] legacyChannelData = (Object[]) vlinkInfo[7];
      Object [] wbChannelData = (Object[]) vlinkInfo[8];
      
      if(wbChannelData == null)
      {
         for (int i=0; i < legacyChannelData.length; i++)
         {
            if(((Object[])legacyChannelData[i])[1].equals(channelName))
            {
               vlinkId[0][0] = new Integer(vlinkInfo[0].toString());
               vlinkId[0][1] = new Integer(((Object[])legacyChannelData[i])[0].toString());
               break;
            }
         }
      }
      else
      {
         int index = 0;
		 for (int i=0; i < legacyChannelData.length; i++)
		 {
		   if(((Object[])legacyChannelData[i])[1].equals(channelName))
		   {
		      vlinkId[0][0] = new Integer(vlinkInfo[0].toString());
		      vlinkId[0][1] = new Integer(((Object[])legacyChannelData[i])[0].toString());
              index++;
              break;
		   }
		 }
         for (int i=0; i < wbChannelData.length; i++)
         {
            if(((Object[])wbChannelData[i])[1].equals(channelName))
            {
               vlinkId[0][0] = new Integer(vlinkInfo[0].toString());
               vlinkId[0][1] = new Integer(((Object[])wbChannelData[i])[0].toString());
               index++;
               break;
            }
         }
      }
      
      // The row is still null when no channel name matched, and a vlink id of 0 is treated the
      // same way.
      if((vlinkId[0][0] == null) || (vlinkId[0][0].intValue() == 0))
      {
         println("Channel " + channelName + " was not found in the any Vlinks.");
         setResult(3000);
         return;
      }
      
      long cnt = getSubscribersOnDevice(vlinkApi, deviceName, vlinkId, prefix, direction);
      if (cnt == -1)
      {
         setResult(3001, "See errors above");
         return;
      }
      if (cnt == 0)
         println("No subscribers are related to this interface");
      else if (cnt == 1)
         println(cnt + " subscriber was found");
      else
         println(cnt + " subscribers were being found");

      setResult(3000);
      return;
      
   }
   /**
    * For each device, collects vlink/channel rows and adds up the subscribers printed by
    * getSubscribersOnDevice, for one direction or both. Rows come either from the given vlink id,
    * looked up through the device's SCE, or from every vlink of the device. Most per-device
    * problems print a message, mark the operation as failed and move on. In the single-direction
    * id path, an unknown device ends the device loop.
    */
   private void showSubs(SessionObject argSession, boolean argVerbose, ArrayList device, Integer vlinkId, String cluDirection, String prefix) throws WrapperException, DeviceDoesNotExistException, DeviceIllegalNameException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);

      if (!vlinkApi.isVlmRunning())
      {
         setResult(3001,"The VLM is not running");
         return ;
      }

      // An invalid non-empty direction is rejected before any device is touched.
      if (cluDirection!=null && (cluDirection.length() > 0))
      {
         if (!cluDirection.equalsIgnoreCase(VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[0]) &&
             !cluDirection.equalsIgnoreCase(VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[1]))
         {
            StringBuffer strBuff = new StringBuffer();

            strBuff.append('\'' + cluDirection);
            strBuff.append("'  is not a valid value for ");
            strBuff.append(P3VLinkParser.OPTION_DIRECTION.toString());
            strBuff.append(" option, value can be one of the following: ");
            strBuff.append(VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[0]);
            strBuff.append(", ");
            strBuff.append(VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[1]);

            setResult(3001, strBuff.toString());
            return;
         }
      }

      boolean isOperationOk = true;
      long cnt=0;
      String direction =null;
      // direction stays null when no direction was given, which selects the both-directions branch
      // below. Otherwise it holds upVlinkId or downVlinkId.
      if (cluDirection !=null && (cluDirection.length() > 0)){
         direction = cluDirection.equalsIgnoreCase( VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[0])?"upVlinkId":"downVlinkId";
      }          
      String deviceName= null;
      long retRes = 0;
      Integer [][] vlinkList = null;
      String[] directionAsStr = {"upVlinkId",
                                 "downVlinkId"};
                                 
      int deviceListSize = device.size();
      Object[] vlinkData = null;
      String sceName = null;
      for(int i = 0; i < deviceListSize; i++)
      {
         deviceName = (String)device.get(i);

         if (direction == null || direction.length() == 0) // We have direction = both, so we will get both direction subs
         {
            if (argVerbose) printInNewLine("Getting subs related to device " + deviceName + " direction = both");

            // Both keys are tried in turn, upVlinkId first. vlinkList is reset on each pass so a
            // failed lookup cannot reuse the rows of the previous key.
            for (int j=0; j<directionAsStr.length; j++)
            {
               vlinkList=null;
               if(vlinkId != null)
               {
                  // A null SCE name means the device is unknown, and the direction loop ends for
                  // this device.
                  sceName = vlinkApi.getDeviceSceName(deviceName);
                  if (sceName == null)
                  {
                     println("System did not find any device with the name of " + deviceName);
                     isOperationOk = false;
                     break;
                  }  
                  vlinkData = vlinkApi.getVlinkDataByIndex(vlinkId, translateDirectionStrToShort(directionAsStr[j]), sceName);
                  if (vlinkData == null || vlinkData.length == 0)
                  {
                     println("System did not find any Vlink with the given input on device " + deviceName);
                     isOperationOk = false;
                     // A missing vlink in one direction skips only that direction.
                     continue;
                  }
                  Object [] vlinkInfo = (Object[])vlinkData[0];
                  
                  Object [] legacyChannelData = (Object[]) vlinkInfo[7];
                  Object [] wbChannelData = (Object[]) vlinkInfo[8];
                  
                  int totalChannels = 0;
                  if(wbChannelData == null)
                  {
                     totalChannels = legacyChannelData.length;
                     vlinkList = new Integer[totalChannels][2];
                     for (int k=0; k < legacyChannelData.length; k++)
                     {
                        vlinkList[k][0] = new Integer(vlinkInfo[0].toString());
             	        vlinkList[k][1] = new Integer(((Object[])legacyChannelData[k])[0].toString());
                     }
                  }
                  else
                  {
                     totalChannels = legacyChannelData.length + wbChannelData.length;
                     vlinkList = new Integer[totalChannels][2];
                     int index = 0;
             		 for (int k=0; k < legacyChannelData.length; k++)
             		 {
                        vlinkList[index][0] = new Integer(vlinkInfo[0].toString());
                        vlinkList[index][1] = new Integer(((Object[])legacyChannelData[k])[0].toString());
                        index++;
                     }
                     for (int k=0; k < wbChannelData.length; k++)
                     {
                        vlinkList[index][0] = new Integer(vlinkInfo[0].toString());
                        vlinkList[index][1] = new Integer(((Object[])wbChannelData[k])[0].toString());
                        index++;
                     }
                  }
               }else
               {
                  // Without an id, the API supplies every vlink row of the device for this
                  // direction.
                  vlinkList = vlinkApi.getDeviceVlinks(deviceName,directionAsStr[j]);
               }
               if(vlinkList == null){
                  println("System did not find any device with the name of "+deviceName);
                  isOperationOk = false;
                  break;
               }

               retRes = getSubscribersOnDevice(vlinkApi, deviceName, vlinkList, prefix, directionAsStr[j]);
               // A negative count from getSubscribersOnDevice marks failure without being
               // subtracted from the total.
               if (retRes>=0){
                 cnt+=retRes;
               }else{
                  isOperationOk = false;
               }
            }//direction
         }else{//only one direction

            if (argVerbose) printInNewLine("Getting subs related to device " + deviceName + " direction = " + direction);

            if (vlinkId != null)
            {
               sceName = vlinkApi.getDeviceSceName(deviceName);
               if (sceName == null)
               {
                  println("System did not find any device with the name of " + deviceName);
                  isOperationOk = false;
                  break;
               }
               vlinkData = vlinkApi.getVlinkDataByIndex(vlinkId, translateDirectionStrToShort(direction), sceName);
               if (vlinkData == null || vlinkData.length == 0)
               {
                  println("System did not find any Vlink with the given input on device " + deviceName);
                  isOperationOk = false;
                  continue;
               }
                  Object [] vlinkInfo = (Object[])vlinkData[0];
                  
                  Object [] legacyChannelData = (Object[]) vlinkInfo[7];
                  Object [] wbChannelData = (Object[]) vlinkInfo[8];
                  
                  int totalChannels = 0;
                  if(wbChannelData == null)
                  {
                     totalChannels = legacyChannelData.length;
                     vlinkList = new Integer[totalChannels][2];
                     for (int j=0; j < legacyChannelData.length; j++)
                     {
                        vlinkList[j][0] = new Integer(vlinkInfo[0].toString());
                        vlinkList[j][1] = new Integer(((Object[])legacyChannelData[j])[0].toString());
                     }
                  }
                  else
                  {
                     totalChannels = legacyChannelData.length + wbChannelData.length;
                     vlinkList = new Integer[totalChannels][2];
                     int index = 0;
                     for (int j=0; j < legacyChannelData.length; j++)
                     {
                        vlinkList[index][0] = new Integer(vlinkInfo[0].toString());
                        vlinkList[index][1] = new Integer(((Object[])legacyChannelData[j])[0].toString());
                        index++;
                     }
                     for (int j=0; j < wbChannelData.length; j++)
                     {
                        vlinkList[index][0] = new Integer(vlinkInfo[0].toString());
                        vlinkList[index][1] = new Integer(((Object[])wbChannelData[j])[0].toString());
                        index++;
                     }
                  }
            }else
            {
               // The single-direction path uses the same two sources of rows as the loop above,
               // with the one key the user chose.
               vlinkList = vlinkApi.getDeviceVlinks(deviceName,direction);
            }

            retRes = getSubscribersOnDevice(vlinkApi, deviceName, vlinkList, prefix, direction);
            if (retRes>=0){
              cnt+=retRes;
            }else{
               isOperationOk = false;
            }
         }//end of if
      }//end of for
      // cnt only ever grows by non-negative amounts, so the wording is chosen among zero, one and
      // many.
      if (cnt == -1)
         isOperationOk = false;
      else if (cnt == 0)
         println("No subscribers were being found");
      else if (cnt == 1)
         println(cnt + " subscriber was found");
      else
         println(cnt + " subscribers were being found");

      // The total is printed even when a device failed; the result then carries 3001 pointing at
      // the messages above.
      if (isOperationOk){
         setResult(3000);
      }else{
         setResult(3001, "See errors above");
      }
   }

   /**
    * Maps the upVlinkId key to 0 and any other string to 1.
    */
   private static short translateDirectionStrToShort(String direction)
   {
    return direction.equals("upVlinkId") ? (short)0:(short)1;
   }

   /**
    * Asks the API to verify that the devices can be removed. Any returned message blocks the
    * removal, and all the messages become the 3001 text. An empty or null reply lets removeDevices
    * run for the whole list.
    */
   private void removeDevice(SessionObject argSession, boolean argVerbose, ArrayList deviceNames) throws WrapperException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning())
      {
            setResult(3001,"The VLM is not running");
            return ;
      }

      String[] deviceList = (String[])deviceNames.toArray(new String[deviceNames.size()]);
      String[] verificationResult = vlinkApi.verifyDeviceRemoval(deviceList);

      if (verificationResult!=null && verificationResult.length>0){
         StringBuffer strBuf = new StringBuffer();
         strBuf.append("Failed to perform operation due to the following error");
         if (verificationResult.length>0){
            strBuf.append("s");
         }
         strBuf.append(lineSeperator);
         for (int i=0; i<verificationResult.length; i++){
            strBuf.append(verificationResult[i]+lineSeperator);
         }
         setResult(3001, strBuf.toString());
      }else{
         // Removal runs only after verification found no problem for any listed device.
         vlinkApi.removeDevices(deviceList);
         setResult(3000);
      }
   }

   /**
    * Turns logging on or off for the listed devices, depending on toLog. The API returns messages
    * only for problems, and any message turns into a 3001 result that lists them one per line.
    */
   private void setDeviceLogging(SessionObject argSession, boolean argVerbose, ArrayList deviceNames, boolean toLog) throws WrapperException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning())
      {
            setResult(3001,"The VLM is not running");
            return ;
      }

      String[] deviceList = (String[])deviceNames.toArray(new String[deviceNames.size()]);
      Object[] result = null;
      if (toLog){
        result = vlinkApi.enableLoggingOnDevice(deviceList);
      }else{
        result = vlinkApi.disableLoggingOnDevice(deviceList);
      }
      if (result!=null && result.length>0){
         StringBuffer strBuf = new StringBuffer();
         strBuf.append("Failed to complete operation due to the following error");
         if (result.length>0){
            strBuf.append("s");
         }
         strBuf.append(lineSeperator);
         for (int i=0; i<result.length; i++){
            strBuf.append(result[i]+lineSeperator);
         }
         setResult(3001, strBuf.toString());
      }else{
         setResult(3000);
      }
      return;
   }

   /**
    * Sets the host name of exactly one device. A reply with messages becomes a 3001 result listing
    * them.
    */
   private void setDeviceHostName(SessionObject argSession, boolean argVerbose, ArrayList deviceNames, String hostName) throws WrapperException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning())
      {
            setResult(3001,"The VLM is not running");
            return ;
      }
      // These single-device handlers refuse a list of any other size, including an empty one,
      // before calling the API.
      if (deviceNames.size()!=1)
      {
            setResult(3001,"This operation can be done in single device only");
            return ;
      }

      String deviceName =deviceNames.get(0).toString();

      Object[] result = null;

      result = vlinkApi.setDeviceHostName(deviceName, hostName);

      if (result!=null && result.length>0){
         StringBuffer strBuf = new StringBuffer();
         strBuf.append("Failed to complete operation due to the following error");
         if (result.length>0){
            strBuf.append("s");
         }
         strBuf.append(lineSeperator);
         for (int i=0; i<result.length; i++){
            strBuf.append(result[i]+lineSeperator);
         }
         setResult(3001, strBuf.toString());
      }else{
         setResult(3000);
      }
      return;
   }

   /**
    * Prints the API's support-usage text for exactly one device and sets 3000 once past the
    * checks.
    */
   private void getDeviceInternalData(SessionObject argSession, boolean argVerbose, ArrayList deviceNames) throws WrapperException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning())
      {
            setResult(3001,"The VLM is not running");
            return ;
      }
      if (deviceNames.size()!=1)
      {
            setResult(3001,"This operation can be done in single device only");
            return ;
      }

      String deviceName =deviceNames.get(0).toString();

      String result = null;
      result = vlinkApi.getDeviceInfoSupportUsage( deviceName);
      printInNewLine(result);

      setResult(3000);
      return;
   }

   /**
    * Resets the internal counters of exactly one device through the API and sets 3000. Nothing
    * from the call is printed.
    */
   private void resetDeviceInternalData(SessionObject argSession, boolean argVerbose, ArrayList deviceNames) throws WrapperException
   {
      VLinkApi vlinkApi = VLinkApiFactory.createVlinkManagerApi(argSession);
      if (!vlinkApi.isVlmRunning())
      {
            setResult(3001,"The VLM is not running");
            return ;
      }
      if (deviceNames.size()!=1)
      {
            setResult(3001,"This operation can be done in single device only");
            return ;
      }
      String deviceName =deviceNames.get(0).toString();
      vlinkApi.resetDeviceInternalCounterDevelopperUsage(deviceName);
      setResult(3000);
   }

   /***************************************************** Private methods ************************************************************/

   private long getSubscribersOnDevice(VLinkApi vlinkApi, String deviceName, Integer[][] vlinkId, String prefix, String direction)
   {
      // Runs the subscriber listing once for each alias of the device, parses each alias from
      // dotted form to a long giaddr, and sums the counts. Aliases that fail to parse are logged
      // and skipped. A failure to fetch the aliases, or any exception during listing, prints an
      // error and returns -1, which callers treat as failure.
      String[] aliases = null;
      try
      {
         aliases = vlinkApi.getDeviceAliases(deviceName);
      }
      catch (Exception e)
      {
         logcat.error(e, e);
         println("Error - Failed to get aliases for device " + deviceName);
         return -1;
      }

      long giaddr = 0;
      try
      {
         long cnt = 0;
         for (int idx = 0; idx < aliases.length; idx++)
         {
            try
            {
               // A parse failure skips only this alias; the others are still listed.
               giaddr = IPUtilities.parseDottedIpToLong(aliases[idx]);
            }
            catch (Exception e)
            {
               logcat.error(e, e);
               continue;
            }
            cnt+= getSubscribersOnIf(vlinkApi, deviceName, vlinkId, giaddr, direction, prefix);
         }
         return cnt;
      }
      catch (Exception e)
      {
         StringBuffer strBuff = new StringBuffer();

         strBuff.append("Error - Failed to get all subscribers. related to device ");
         strBuff.append(deviceName);
         strBuff.append(", vlinkId=");
         strBuff.append(vlinkId[0]);
         strBuff.append(", giaddr=");
         // giaddr holds the last alias parsed successfully, or 0 before the first parse, so the
         // message names the alias in progress when listing failed.
         strBuff.append(IPUtilities.ipLongToString(giaddr));
         strBuff.append(", direction=");
         strBuff.append(direction);
         strBuff.append(", prefix=");
         strBuff.append(prefix);

         logcat.error(strBuff.toString() + ", ERROR:" + e, e);
         printInNewLine(strBuff.toString());
         return -1;
      }
   }

   /**
    * For each [vlink id, channel index] row, pages through the subscribers of that channel index
    * under one giaddr and direction, 100 at a time, using the last name of a full page as the
    * cursor. A header naming device, channel, giaddr, direction and channel name is printed before
    * the first non-empty page of each channel. The return value is the number of names printed.
    */
   private final long getSubscribersOnIf(VLinkApi vlinkApi, String deviceName, Integer[][] vlinkId, long aliasValue, String direction, String prefix) throws WrapperException
   {
      boolean stop = false;
      String iter = null;
      int maxAtATime = 100;
      String[] subs=null;
      long cnt = 0;

      String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;

      boolean wasHeaderPrinted = false;
      Integer[] channelData = null;
      short directionIndex = 0;
      
      for (int i = 0; i < vlinkId.length; i++)
      {
         channelData = vlinkId[i];
         // Rows have two elements, so this loop runs once per row with channelIdx 1, the channel
         // index. Element 0, the vlink id, is not sent to the API.
         for (int channelIdx = 1; channelIdx < channelData.length; channelIdx++)
         {
         // Header flag, stop flag and cursor are reset for each channel, so each channel starts
         // from its first page with its own header.
         wasHeaderPrinted = false;
         stop = false;
         iter = null;
         while (stop!=true)
         {
            subs =vlinkApi.getSubscribersRelatedToVlink(channelData[channelIdx], aliasValue, direction, maxAtATime, iter, prefix);
            if (subs!=null){
               StringBuffer strBuff = new StringBuffer();
               if (subs.length>0 && wasHeaderPrinted==false)
               {
                  wasHeaderPrinted = true;

                  strBuff.append("Subscribers related to device: ");
                  strBuff.append(deviceName);
                  strBuff.append(" channel-id: ");
                  strBuff.append(channelData[1]);
                  strBuff.append(", giaddr: ");
                  strBuff.append(IPUtilities.ipLongToString(aliasValue));
                  strBuff.append(", direction: ");
                  strBuff.append(direction.equals("upVlinkId") ?
                          VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[0] :
                          VLinkData.DeviceVLinks.DIRECTION_DESCRIPTION[1]);

                  // directionIndex feeds getChannelName: 1 for the downstream key and 0 for the
                  // upstream key.
                  if ("downVlinkId".equals(direction))
                      directionIndex = 1;
                  else if ("upVlinkId".equals(direction))
                      directionIndex = 0;

                  strBuff.append(" channel-name: ");
                  strBuff.append(vlinkApi.getChannelName(channelData[1].intValue(), directionIndex, IPUtilities.ipLongToString(aliasValue)));

                  strBuff.append(lineSeparator);
               }

               for (int j =0; j< subs.length;++j)
               {
                  strBuff.append(subs[j]);
                  // Separators go only between names; println ends the last line of the page.
                  if (j+1 < subs.length) strBuff.append(lineSeparator);
                  cnt++;
               }

               if (subs.length>0){
                  println(strBuff.toString());
               }

               //Check if we reached the end
               if (subs.length!=maxAtATime){
                  stop = true;
               }else{
                  iter = subs[maxAtATime-1];
               }
            }else{
               stop = true;
            }
         }
      }
      }
      return cnt;
   }
   

   //-----------
   // protected methods
   //-----------

   //
  // We do not allow running of vlink operation since they will fail
   //
  public final boolean checkTopologyRestrictions(Operation op, SessionObject argSession, boolean opChangesVlinks, boolean argVerbose)
   {
      // Reads the operational state through the state management API. State 1 allows any call.
      // State 2 allows only calls with opChangesVlinks false, and invokes refreshDatabase on the
      // SMM MBean before returning true. Any other state fails with a message naming the state.
      // Each failure, including an exception from the API or from the refresh, sets 3001 on op and
      // returns false.
      try
      {
        if (argVerbose) printInNewLine("Getting operational state info ... ");

         OperationalStateManagementApi api = OperationalStateManagementApiFactory.createOperationalStateManagementApi(argSession);

         int state = api.getOperationalState();

         if (argVerbose) println("done");

         if (state == 1)
             return true;
         else if (state == 2)
         {
           if (opChangesVlinks){
              // Results are set on op, the operation passed in, which in run is this same
              // instance.
              op.setResult(3001, op.msgFormat.get("p3vlink.opOnStandby", null));
              return false;
           }
           if (argVerbose) printInNewLine("Refreshing the DB ... ");
           // The refresh runs on each read-only call in state 2, before the handler starts. If it
           // throws, the catch below blocks the command.
           argSession.invoke(MBeanNames.SMM, "refreshDatabase", null, null);
           if (argVerbose) println("done");
           return true;
         }
         else
         {
           op.setResult(3001, op.msgFormat.get("p3vlink.opOnNonActive", new String[] {OperationalStateManager.stateToString(state)}));
        }
      }
      catch (Throwable t)
      {
         // Any Throwable is logged with its stack and reported through the p3subs.failCheckState
         // message.
         logcat.error(t,t);
         op.setResult(3001, op.msgFormat.get("p3subs.failCheckState", null));
      }

      return false;
   }

}
