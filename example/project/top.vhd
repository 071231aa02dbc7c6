entity top is
end entity top;

architecture sim of top is
  signal unused : bit;
begin
  process
  begin
    report "hello from top";
    wait;
  end process;
end architecture sim;
