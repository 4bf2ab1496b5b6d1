/*
 * Runs ControlScript snippets through the base class's run and save helpers and checks the chat
 * lines they leave. The cases cover parse errors with their line, the loop cap, runtime errors
 * that end a script, randint bounds, waits that resume on a later tick, variable scope, and
 * built-ins that read game state. chat() keeps every line since the test began, as the count of
 * five after five failed runs shows, so later checks index into it with subList.
 */
package com.fenrorio.controlblocks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrorio.controlblocks.script.ExecutionMode;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules of ControlScript that the jobs rest on: errors, limits and control flow. */
class ScriptRulesTest extends GameTestBase {

    @Test
    void lexerAndParserErrorsReportTheirLine() {
        run("var a = 1\nlog(1 +)");
        assertEquals("[ControlScript Error] Line 2: unexpected ')' in expression", lastChat());
        run("log(1)\n\nvar b = 2 # 3");
        assertEquals("[ControlScript Error] Line 3: unexpected character '#'", lastChat());
        run("log(1)\nlog(\"open)");
        assertEquals("[ControlScript Error] Line 2: unterminated string", lastChat());
        // A missing end is reported on the last line, where the input ran out.
        run("if 1 == 1 then\n  log(1)");
        assertEquals("[ControlScript Error] Line 2: expected 'end' to close if (got 'EOF')", lastChat());
        // '-1' is read as one negative number, so '5 -1' is two values side by side, not a
        // subtraction.
        run("var c = 5 -1");
        assertEquals("[ControlScript Error] Line 1: unexpected token '-1'", lastChat());
        // Five failed scripts leave exactly five lines: one error each and no log output.
        assertEquals(5, chat().size(), "nothing runs from a script that does not parse");
    }

    @Test
    void loopsStopAtMaxIterations() {
        ControlBlocksMod.MAX_ITERATIONS = 5;
        // With the cap at 5, this while needs 10 passes and fails; the next for, 1 to 6, needs 6
        // and fails too.
        run("var i = 0\nwhile i < 10 then\n  i = i + 1\nend");
        assertEquals("[ControlScript Error] while loop exceeded 5 iterations", lastChat());
        run("for i = 1, 6 then\nend");
        assertEquals("[ControlScript Error] for loop exceeded 5 iterations", lastChat());
        // 10 down to 6 is exactly 5 passes, so reaching the cap is still allowed.
        run("for i = 10, 6, -1 then\nend\nlog(\"five is fine\")");
        assertEquals("five is fine", lastChat());
    }

    @Test
    void runtimeErrorsStopTheScript() {
        // The second log never prints because the error ends the script.
        run("log(1 / 0)\nlog(\"not reached\")");
        assertEquals("[ControlScript Error] Division by zero", lastChat());
        run("for i = 1, 3, 0 then\nend");
        assertEquals("[ControlScript Error] for loop step cannot be zero", lastChat());
        run("x = 1");
        assertEquals("[ControlScript Error] Variable 'x' used before declaration", lastChat());
        run("log(\"a\" + 1)");
        assertEquals("[ControlScript Error] Left side of '+' must be a number (got: a)", lastChat());
        run("nothing()");
        assertEquals("[ControlScript Error] Unknown function: nothing()", lastChat());
        assertEquals(5, chat().size());
    }

    @Test
    void randintStaysWithinItsBounds() {
        // 300 draws of randint(1, 3) are expected to reach both 1 and 3, so both bounds are
        // inclusive.
        List<String> chat = run("""
                var lo = 10
                var hi = 0
                for i = 1, 300 then
                  var r = randint(1, 3)
                  if r < lo then lo = r end
                  if r > hi then hi = r end
                end
                log(lo .. " " .. hi)
                log(randint(4, 4))
                log(randint(5, 1))
                """);
        assertEquals(List.of("1 3", "4", "[ControlScript Error] randint() min cannot be greater than max"), chat);
    }

    @Test
    void waitZeroGoesOnAtTheNextTick() {
        run("log(\"a\")\nwait(0)\nlog(\"b\")");
        // wait(0) still yields, so b appears only after one more tick.
        assertEquals(List.of("a"), chat());
        game.tick(1);
        assertEquals(List.of("a", "b"), chat());
    }

    @Test
    void assignmentsInIfAndForBodiesStay() {
        run("var x = 1\nif x == 1 then\n  x = 2\nend\nlog(x)");
        assertEquals("2", lastChat());
        // The loop's i is its own: sum is 1+2+3+4 = 10, while the outer i stays 99.
        run("var sum = 0\nvar i = 99\nfor i = 1, 4 then\n  sum = sum + i\nend\nlog(sum .. \" \" .. i)");
        assertEquals("10 99", lastChat());
    }

    @Test
    void ifRunsWhereItStands() {
        // A return inside an if leaves the whole function, so biggest(5, 3) never reaches return
        // b.
        run("""
                function biggest(a, b)
                  if a > b then
                    return a
                  end
                  return b
                end
                log(biggest(5, 3))
                log(biggest(2, 3))
                """);
        assertEquals(List.of("5", "3"), chat());
        run("for i = 1, 3 then if i == 2 then log(\"two\") end log(i) end");
        // The first run logged two lines, so this one-line loop's output starts at index 2.
        assertEquals(List.of("1", "two", "2", "3"), chat().subList(2, 6));
        // After the wait inside the if, the script resumes where it paused and goes on past the
        // end.
        run("var x = 1\nif x == 1 then\n  log(\"before\")\n  wait(2)\n  log(\"after\")\nend\nlog(\"done\")");
        game.tick(2);
        assertEquals(List.of("before", "after", "done"), chat().subList(6, 9));
    }

    @Test
    void getTakesBareKeys() {
        game.tick(30);
        // A bare key and its quoted form read the same value, 30 after 30 ticks; @p finds the
        // host's one player, Steve.
        run("log(get(time))\nlog(get(\"time\"))\nlog(get(player.name, @p))");
        assertEquals(List.of("30", "30", "Steve"), chat());
    }

    @Test
    void inpowerOfASideReadsTheNeighbourOnThatSide() {
        save("log(inpower(\"north\") .. \" \" .. inpower(\"south\") .. \" \" .. inpower(0, 64, 0, \"north\"))",
                ExecutionMode.PULSE, 20);
        game.level.setSignalSource(POS.m_121945_(net.minecraft.core.Direction.NORTH), 15);
        // The line is expected with no tick after the signal is set; south has no source and reads
        // 0.
        assertEquals(List.of("15 0 15"), chat());
    }
}
