entity broken is
end entity broken;

architecture rtl of broken is
  signal s : bit
begin
  s <= '1';
end architecture rtl;
