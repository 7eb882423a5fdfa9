package com.meltato.example.boot;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Starts the example host in the folder run/ and reads console lines from standard input ("help" lists
 * them). -Dmeltato.without=rctmod,cobbledollars runs without those stand-in mods.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Set<String> absent = Arrays.stream(System.getProperty("meltato.without", "").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        try (ExampleHost host = ExampleHost.start(Path.of("run").toAbsolutePath(), absent)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
                if (!line.isBlank()) {
                    host.run(line.trim());
                }
            }
        }
    }
}
