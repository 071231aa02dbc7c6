#!/usr/bin/python3
# Shared stand-in for the ModelSim / Riviera-PRO tools vlib vmap vcom vlog vdel vsim:
# hands the real work on to ghdl (VHDL) and iverilog (Verilog). argv[1] = tool name.
import os, re, sys, glob, shutil, tempfile, time, subprocess as sp
os.environ['PATH'] = '/usr/bin:/bin:' + os.environ.get('PATH', '')
T, A = sys.argv[1], sys.argv[2:]
AL = os.environ.get('HDT_TOOL_FLAVOUR') == 'aldec'
E, W = ('Error: ', 'Warning: ') if AL else ('** Error: ', '** Warning: ')

def opt(n, d=None):
    return A[A.index(n) + 1] if n in A[:-1] else d

def ini():
    i = opt('-modelsimini')
    return i or ('library.cfg' if AL else os.environ.get('MODELSIM') or 'modelsim.ini')

def maps():
    m, sec, f = {}, '', ini()
    if os.path.isfile(f):
        for l in open(f):
            l = l.strip()
            if l.startswith('['): sec = l.lower()
            elif sec == '[library]' and '=' in l and not l.startswith(';'):
                k, v = [s.strip() for s in l.split('=', 1)]
                m[k.lower()] = os.path.join(os.path.dirname(os.path.abspath(f)), os.path.expandvars(v))
    return m

def lpath(l):
    return maps().get(l.lower(), l)

def pops():
    return ['-P' + p for p in maps().values() if os.path.isdir(p)]

def cfs(l):
    return sorted(glob.glob(os.path.join(lpath(l), l.lower() + '-obj*.cf')), key=os.path.getmtime)

def run(c, cwd=None):
    r = sp.run(c, stdout=sp.PIPE, stderr=sp.STDOUT, text=True, cwd=cwd)
    return r.returncode, r.stdout.splitlines()

def msgs(lines):  # -> [sev, file, line, col, text]
    out = []
    for l in lines:
        m = re.match(r'(.+?):(\d+):(?:(\d+):)?\s*(warning:|error:|sorry:|note:)?\s*(.*)$', l)
        if m and not m.group(5).startswith('@'):
            f, n, c, s, t = m.groups()
            if t[:1] in '(:' and out: out[-1][4] += ' ' + t.lstrip(': '); continue
            out.append(['W' if s == 'warning:' else 'E', f, n, c or '1', t])
        elif l.startswith('/usr/bin/ghdl') and ':info:' not in l: out.append(['E', '', '0', '1', l.split(': ', 1)[-1]])
    return out

def show(ms):
    for s, f, n, c, t in ms:
        p = E if s == 'E' else W
        if f in ('', '*libraries*'): print(p + t)
        elif AL: print('%s%s : (%s, %s): %s' % (p, f, n, c, t))
        else: print('%s%s(%s): %s' % (p, f, n, t))

def wc(x):  # ghdl '[-Wname]' tag -> (NAME, text without the tag)
    w = re.search(r' \[-W([\w-]+)\]', x)
    return (w.group(1).upper().replace('-', '_'), x.replace(w.group(0), '')) if w else ('', x)

def units(cf):  # -> [(seq, file, kind, name, of, line)]
    u, f = [], ''
    for l in open(cf):
        m = re.match(r'file (/|"[^"]*") "([^"]*)"', l)
        if m: f = os.path.join(m.group(1).strip('"'), m.group(2)); continue
        m = re.match(r'\s+(\w+(?: body)?) (\S+)(?: of (\S+))? at (\d+)\(.* on (\d+)', l)
        if m: u.append((int(m.group(5)), f, m.group(1), m.group(2), m.group(3), m.group(4)))
    return sorted(u)

SK = '-work -lib -modelsimini -do -l -logfile -wlf -t -L -Lf -onfinish -suppress -f'.split()

def pos():
    return [a for i, a in enumerate(A) if not a.startswith(('-', '+')) and (i == 0 or A[i - 1] not in SK)]

def vlib():
    os.makedirs(pos()[-1], exist_ok=True)

def vmap():
    f = ini() if '-c' not in A else 'modelsim.ini'
    p = pos()
    L = open(f).read().splitlines() if os.path.isfile(f) else []
    if '[Library]' not in L: L[:0] = ['[Library]']
    if len(p) == 2:
        L = [l for l in L if l.split('=')[0].strip().lower() != p[0].lower() or '=' not in l]
        L.insert(L.index('[Library]') + 1, '%s = %s' % tuple(p))
        print('Modifying ' + f)
    elif os.path.isfile(f): return
    open(f, 'w').write('\n'.join(L) + '\n')

def compile_(vhdl):
    lib = opt('-work', 'work'); fs = [a for a in pos() if os.path.isfile(a) or re.search(r'\.(vhdl?|s?vh?)$', a)]; ne = nw = 0
    std = next((s for o, s in (('-87', '87'), ('-93', '93c'), ('-2002', '02'), ('-2008', '08')) if o in A), '02')
    g = next((s for o, s in (('-vlog95compat', '1995'), ('-sv', '2012')) if o in A), '2005')
    inc = ['-I' + d for a in A if a.startswith('+incdir+') for d in a[8:].split('+') if d]
    for f in fs:
        if vhdl:
            os.makedirs(lpath(lib), exist_ok=True)
            rc, o = run(['ghdl', '-a', '--std=' + std, '-fno-caret-diagnostics', '--workdir=' + lpath(lib),
                         '--work=' + lib] + pops() + [f])
        else:
            rc, o = run(['iverilog', '-g' + g, '-t', 'null'] + inc + [f])
        ms = [m for m in msgs(o) if 'Unknown module type' not in m[4]]
        show(ms); ne += sum(m[0] == 'E' for m in ms); nw += sum(m[0] == 'W' for m in ms)
        if ne:
            if not AL: print('** Error: %s: %s Compiler exiting' % (f, 'VHDL' if vhdl else 'Verilog'))
            break
    if AL: print('Compile %s %d Errors %d Warnings' % ('failure' if ne else 'success', ne, nw))
    return 1 if ne else 0

def vdel():
    lib = opt('-lib', 'work'); p = pos()
    u, ar = (p + ['', ''])[0].lower(), (p + ['', ''])[1].lower(); n = 0
    for cf in cfs(lib):
        keep = []
        for l in open(cf):
            m = re.match(r'\s+(\w+(?: body)?) (\S+)(?: of (\S+))? at', l)
            hit = m and (m.group(3) == u and m.group(2) == ar if ar else u in (m.group(3), m.group(1) != 'architecture' and m.group(2)))
            n += bool(hit)
            if not hit: keep.append(l)
        open(cf, 'w').writelines(keep)
    print('Deleted %d unit(s) %s.%s%s' % (n, lib, u, '(%s)' % ar if ar else '') if n else
          W + 'Design unit "%s" not found in library "%s".' % (u, lib))
    return 0

def std(lib, u):  # std of the newest .cf holding unit u (else of the newest .cf)
    c = cfs(lib); h = [f for f in c if re.search(r'\n  (entity|configuration) %s ' % re.escape(u.lower()), open(f).read())]
    return (h or c) and (h or c)[-1][-5:-3]

def vsim():
    if '-alint' in A: return alint()
    tg = [a for a in pos() if '.' in a]
    m = re.match(r'(\w+)\.(\w+)(?:\((\w+)\))?$', tg[-1] if tg else '')
    if not m: print(E + 'No design unit given.'); return 1
    lib, u, ar = m.groups(); s = std(lib, u)
    if not s: print(E + 'Library "%s" not found.' % lib); return 1
    if '-gui' in A: print('# No GUI in this stand-in: running in batch mode.')
    st = re.search(r'\brun\s+(\d+)\s*(\w*)', opt('-do', ''))
    print('# Loading %s.%s%s' % (lib, u, '(%s)' % ar if ar else ''))
    with tempfile.TemporaryDirectory() as t:
        rc, o = run(['ghdl', '--elab-run', '--std=' + s, '-fno-caret-diagnostics', '--workdir=' + os.path.abspath(lpath(lib)),
                     '--work=' + lib] + pops() + [u] + ([ar] if ar else []) +
                    (['--stop-time=' + st.group(1) + (st.group(2) or 'ns')] if st else []), cwd=t)
    for l in o:
        r = re.match(r'(.+?):(\d+):\d+:@(\w+):\((?:report|assertion) (\w+)\): ?(.*)', l)
        if r: print('# ** %s: %s\n#    Time: %s  File: %s Line: %s' % (r.group(4).capitalize(), r.group(5), r.group(3), r.group(1), r.group(2)))
        elif msgs([l]): show(msgs([l]))
        else: print('# ' + re.sub(r'^/usr/bin/ghdl\S*:info: ', '', l))
    return rc

def alint():
    t0 = time.time(); i = A.index('-alint'); lib, u, ar = (A[i + 1:i + 4] + ['', '', ''])[:3]
    if ar.startswith('-'): ar = ''
    u, ar, s, out, ne, nw = u.lower(), ar.lower(), std(lib, u), [], 0, 0
    if not s: out.append('# ALINT: Error: %s (0): ELAB_1: library "%s" not found' % (lib, lib)); ne = 1
    else:
        cf = [f for f in cfs(lib) if f[-5:-3] == s][-1]; us = units(cf)
        fs = list(dict.fromkeys(x[1] for x in us))
        home = next((x for x in us if x[3] == u and x[2] in ('entity', 'configuration')), (0, lib, '', '', '', '0'))
        with tempfile.TemporaryDirectory() as t:
            c = ['ghdl', '--std=' + s, '-fno-caret-diagnostics', '--workdir=' + t, '--work=' + lib] + pops()
            shutil.copy(cf, t)
            rc, o = run([c[0], '-e'] + c[1:] + ['-Wbinding', u] + ([ar] if ar else []), cwd=t)
            for sv, f, n, _, x in msgs(o):
                if not f or f == '*libraries*': f, n = home[1], home[5]
                k, x = wc(x)
                out.append('# ALINT: %s: %s (%s): ELAB_%s: %s' % ('Error' if sv == 'E' else 'Warning', f, n, k or 1, x))
                ne += sv == 'E'; nw += sv == 'W'
            rc, o = run([c[0], '-a'] + c[1:] + ['-Wunused', '-Wbody', '-Wspecs'] + fs, cwd=t)
            for sv, f, n, _, x in msgs(o):
                k, x = wc(x)
                if sv == 'W' and k: out.append('ALINT_%s [Warning] %s:%s: %s' % (k, f, n, x)); nw += 1
    time.sleep(max(0, 0.5 - (time.time() - t0)))
    print('\n'.join(out + ['# ALINT: Done: %d error(s), %d warning(s) for %s.%s' % (ne, nw, lib, u)]), flush=True)
    return 1 if ne else 0

if '-version' in A:
    print(('Aldec, Inc. %s build 2024.04' if AL else 'Model Technology ModelSim SE-64 %s 2020.1') % T + ' (stand-in: ghdl/iverilog)')
    sys.exit(0)
sys.exit({'vlib': vlib, 'vmap': vmap, 'vcom': lambda: compile_(1), 'vlog': lambda: compile_(0),
          'vdel': vdel, 'vsim': vsim}[T]() or 0)
