/*
 * Starts the server process: it installs the file and command implementations, reads an optional
 * server.properties from the working directory and copies its settings into the static fields of
 * S, then prints the settings it resolved. With the single argument "compile" it only compiles the
 * DNA into the internal directory; otherwise it sets up sessions and the user authorizer, makes
 * sure the data directory exists, compiles the DNA into that directory and hands control to
 * Console.init.
 */
package com.pridanix.server;

import com.renrevex.ge.Ge;
import com.renrevex.ge.discovery.DiscoveryServer;
import com.pridanix.api.dna.DnaCompiler;
import com.pridanix.server.command.ServerCommander;
import com.pridanix.server.console.Console;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class CastawayServer {
    
    /**
     * Missing server.properties is tolerated, but a failed read, a malformed number or a failed
     * canonical-path lookup throws out of main and startup stops.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
        Ge.files = new LocalFiles();
        Ge.commander = new ServerCommander();

        Properties props = new Properties();
        File file = new File("server.properties");
        // Without the file every getProperty call falls back to its default; for example
        // save.interval "0" leaves autosave off, because Game only saves when autoSaveInterval is
        // above 0.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }

        S.timeoutByIdle = true;
        S.broadcastAddress = DiscoveryServer.getBroadcastAddress();
        // Integer.parseInt throws NumberFormatException on a non-numeric value here and for
        // maxEntities below.
        S.autoSaveInterval = Integer.parseInt(props.getProperty("save.interval", "0"));
        S.directoryInternal = "./srv/";
        S.directoryBase = props.getProperty("root", "./");
        if (S.directoryBase.contains("${user}")) {
            // Every "${user}" is replaced with the user.home property, e.g. root "${user}/srv"
            // with home "/h" becomes "/h/srv".
            S.directoryBase = S.directoryBase.replace("${user}", System.getProperty("user.home", ""));
        }
        // Canonicalising resolves "." and ".." segments, and the appended "/" lets later code
        // build paths by plain concatenation, as in S.directoryBase + "data".
        S.directoryBase = new File(S.directoryBase).getCanonicalPath() + "/";
        S.directoryData = new File(S.directoryBase + "data").getCanonicalPath() + "/";
        // stats.directory defaults to the already resolved base directory.
        S.directoryStats = new File(props.getProperty("stats.directory", S.directoryBase)).getCanonicalPath() + "/";

        S.sendMessageOfTheDay = Boolean.parseBoolean(props.getProperty("sendMessageOfTheDay", "true"));
        S.autoUpdateDNA = Boolean.parseBoolean(props.getProperty("autoUpdateDNA", "true"));
        S.maxEntities = Integer.parseInt(props.getProperty("maxEntities", "0"));

        System.out.println("Server version: v1.0.4 (2)");
        System.out.println("Base Directory: " + S.directoryBase);
        System.out.println("Data Directory: " + S.directoryData);
        System.out.println("Stats Directory: " + S.directoryStats);
        System.out.println("Send MOTD: " + S.sendMessageOfTheDay);
        System.out.println("Auto update dna: " + S.autoUpdateDNA);
        // A maxEntities of 0 or below is reported as "auto".
        System.out.println("Max Entities: " + (S.maxEntities > 0 ? S.maxEntities : "auto"));

        // The DNA source is always read from the internal "./srv/" directory; the two branches
        // differ only in where the output goes.
        File dnaFile = new File(S.directoryInternal + "dna");
        // Only exactly one argument equal to "compile" selects compile-only mode; any other
        // argument list starts the full server.
        if (args.length == 1 && "compile".equals(args[0])) {
            DnaCompiler.compileIfNeeded(dnaFile, S.directoryInternal);
        } else {
            // S.init runs first so the session manager and the authorizer exist before the console
            // starts.
            S.init(new DaoUserAuthorizer());

            File dataDir = new File(S.directoryData);
            // The data directory and any missing parents are created on first run, before
            // compileIfNeeded writes into it.
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }

            DnaCompiler.compileIfNeeded(dnaFile, S.directoryData);

            // Only a log.level of "verbose" (any letter case) passes true; every other value,
            // including the default "info", passes false.
            Console.init("verbose".equalsIgnoreCase(props.getProperty("log.level", "info")));
        }
    }
}
